// Stand-in for the game's window: its size and the GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public long getWindow() {
        return 1L;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        // Rounds down; the game rounds a partial scaled pixel up.
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }

}
