// Stand-in for the game's key mapping: down while the host holds its bound key or button.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.key = InputConstants.getKey(type, keyCode);
    }

    /**
     * Polls the host on each call, where the game returns a state set by key events.
     */
    public boolean isDown() {
        return key.getType() == InputConstants.Type.MOUSE ? InputConstants.isButtonDown(key.getValue())
                : InputConstants.isKeyDown(1L, key.getValue());
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public String saveString() {
        return key.getName();
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

}
