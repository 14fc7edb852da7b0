package com.allalio.hlsdk.entity;

import java.io.Serializable;

/**
 * The player's role, handed to the pay page with the order.
 */
public class GameRoleInfo implements Serializable {
}
