// Stand-in for Minecraft's horse Variant: a horse's coat colour.
package net.minecraft.world.entity.animal.equine;

public enum Variant {
    WHITE, CREAMY, CHESTNUT, BROWN, BLACK, GRAY, DARK_BROWN
}
