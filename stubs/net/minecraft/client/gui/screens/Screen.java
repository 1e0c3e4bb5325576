// Stand-in for Minecraft's Screen: a GUI screen with its title, size, font, keys, tick and render.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
    }

    public Component getTitle() {
        return title;
    }

    public boolean isPauseScreen() {
        return true;
    }

    /**
     * Always false in this stub; Minecraft's Screen also handles Escape, closing the screen, and
     * focus navigation keys.
     */
    public boolean keyPressed(KeyEvent keyEvent) {
        return false;
    }

    public boolean keyReleased(KeyEvent keyEvent) {
        return false;
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }
}
