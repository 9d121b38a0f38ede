/*
 * Forwards each int to the CompatHolder's player as message 19 with argument 1, dropping it once
 * the player is released.
 */
package unnamed;

import java.util.function.IntConsumer;

public final class DelayedIntForwarder implements IntConsumer {

    public final CompatHolder holder;

    public DelayedIntForwarder(CompatHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void accept(int i) {
        PlayerImpl player = (PlayerImpl) holder.host;
        if (!player.released) {
            player.sendMessage(1, 19, i);
        }
    }
}
