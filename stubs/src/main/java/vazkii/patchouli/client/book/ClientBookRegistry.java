// Stand-in for Patchouli's ClientBookRegistry, holding only what this mod calls.
package vazkii.patchouli.client.book;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** The book page types by id. */
public final class ClientBookRegistry {
    public static final ClientBookRegistry INSTANCE = new ClientBookRegistry();
    public final Map<Identifier, Class<?>> pageTypes = new HashMap<>();

    private ClientBookRegistry() {
    }

    /**
     * Rebuilds the books' pages from their page types. The stand-in loads no book files, so there
     * are no pages to rebuild.
     */
    public void reload() {
    }
}
