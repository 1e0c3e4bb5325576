// Stand-in for Minecraft's ServerLevelData: game time and time of day (its day is 24000 ticks), spawn and weather.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public class ServerLevelData {
    public BlockPos spawn = new BlockPos(0, 64, 0);
    public boolean raining;
    public boolean thundering;
    public int weatherTime;
    private long gameTime;
    private long dayTime;

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }
}
