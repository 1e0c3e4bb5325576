// Stand-in for Minecraft's ServerLevelData: game time (its day is 24000 ticks), spawn and weather.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public class ServerLevelData {
    public BlockPos spawn = new BlockPos(0, 64, 0);
    public boolean raining;
    public boolean thundering;
    public int weatherTime;
    private long gameTime;

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }
}
