// Stand-in for Fabric API's CreativeModeTabEvents: one event a tab, fired when the tab's items are listed.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class CreativeModeTabEvents {
    private static final Map<Identifier, Event<ModifyOutput>> EVENTS = new HashMap<>();

    public static Event<ModifyOutput> modifyOutputEvent(Identifier tab) {
        return EVENTS.computeIfAbsent(tab, key -> new Event<>(listeners -> output ->
                listeners.forEach(listener -> listener.modifyOutput(output))));
    }

    public interface ModifyOutput {
        void modifyOutput(Consumer<Item> output);
    }
}
