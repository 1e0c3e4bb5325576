/*
 * An item whose use, on the client side only, runs the OPEN_SCREEN hook to open a screen; it
 * reports SUCCESS on both client and server.
 */
package dorveno.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class OcarinaOfTimeItem extends Item {
    // Set by OcarinaOfTimeClient, so that this common class never touches client code
    public static Runnable OPEN_SCREEN;

    public OcarinaOfTimeItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            // OPEN_SCREEN must be assigned before any client-side use.
            OPEN_SCREEN.run();
        }
        return InteractionResult.SUCCESS;
    }
}
