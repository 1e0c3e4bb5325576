package dorveno;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;

import dorveno.client.OcarinaScreen;
import dorveno.item.OcarinaOfTimeItem;

public class OcarinaOfTimeClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Wire the OPEN_SCREEN callback so the item can open the GUI without touching client code
        OcarinaOfTimeItem.OPEN_SCREEN = () -> {
            Minecraft mc = Minecraft.getInstance();
            // Only opens when no other screen is showing, so using the item over an open GUI does
            // nothing.
            if (mc.screen == null) {
                mc.setScreen(new OcarinaScreen());
            }
        };
    }
}
