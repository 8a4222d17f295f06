// Stand-in for the creature mod's pose kinds.
package com.cobblemon.mod.common.entity;

public enum PoseType { STAND, WALK, PROFILE, PORTRAIT }
