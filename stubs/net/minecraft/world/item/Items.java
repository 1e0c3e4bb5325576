// Stand-in for Minecraft's Items: the vanilla items the mod and the stand-in game use.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item SADDLE = new Item(new Item.Properties());
}
