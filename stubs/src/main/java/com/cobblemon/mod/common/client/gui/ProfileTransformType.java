// Stand-in for the creature mod's profile framing kinds.
package com.cobblemon.mod.common.client.gui;

public enum ProfileTransformType { SUMMARY, PARTY, PORTRAIT }
