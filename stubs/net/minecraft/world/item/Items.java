// Stand-in for Minecraft's Items: the vanilla items the mod and the stand-in game use.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = vanilla("air");
    public static final Item SADDLE = vanilla("saddle");

    private static Item vanilla(String name) {
        return new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name))));
    }
}
