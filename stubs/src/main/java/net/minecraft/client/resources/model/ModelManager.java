// Stand-in for the game's ModelManager: reads the block state files and bakes their variants.
package net.minecraft.client.resources.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.SingleVariant;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/**
 * The baked block models. A block with {@code blockstates/<block>.json} gets the variants it names
 * (keys {@code ""} or {@code "prop=value,..."}); the game's own blocks have no asset files here, so a
 * state no file covers is drawn with the plain model {@code <ns>:block/<block>}.
 */
public class ModelManager implements ModelBaker {
    private static final Identifier BLOCK_ATLAS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private ResourceManager assets = new ResourceManager("assets", java.util.List.of());
    private BlockStateModelSet blockStateModels = new BlockStateModelSet(new HashMap<>(), this::plain);

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }

    /** Reads every block's state file and bakes its variants, as a resource reload does. */
    public void reload(ResourceManager assets) {
        this.assets = assets;
        Map<BlockState, BlockStateModel> models = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            JsonObject variants;
            try {
                // Only the variants section is read, so multipart state files, which the game also
                // bakes, yield no models here.
                variants = read(id.withPath("blockstates/" + id.getPath() + ".json")).getAsJsonObject("variants");
            } catch (IOException missing) {
                continue;
            } catch (RuntimeException e) {
                LogUtils.getLogger().error("Couldn't read the block state file of {}: {}", id, e.toString());
                continue;
            }
            for (Map.Entry<String, JsonElement> variant : variants.entrySet()) {
                BlockStateModel.Unbaked unbaked = BlockStateModel.Unbaked.CODEC.parse(variant.getValue())
                        .ifError(error -> LogUtils.getLogger().error("Couldn't load variant '{}' of {}: {}", variant.getKey(), id, error.message()))
                        .result().orElse(null);
                if (unbaked == null) continue;
                unbaked.resolveDependencies(model -> {
                    if (modelFile(model) == null) LogUtils.getLogger().warn("Missing model {} of block {}", model, id);
                });
                BlockStateModel baked = unbaked.bake(this);
                for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                    if (matches(state, variant.getKey())) models.putIfAbsent(state, baked);
                }
            }
        }
        // States no file covers fall back to the plain model from plain, while the game gives them
        // its missing model.
        blockStateModels = new BlockStateModelSet(models, this::plain);
    }

    private BlockStateModel plain(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Identifier model = id.withPath("block/" + id.getPath());
        return new SingleVariant(model, particle(model));
    }

    /** {@code textures.particle} (or {@code all}) of the model file or its parents; the model's own name without a file. */
    @Override
    public Material.Baked particle(Identifier model) {
        Identifier texture = model;
        for (JsonObject file = modelFile(model); file != null; ) {
            JsonObject textures = file.getAsJsonObject("textures");
            // Texture names are taken literally, while the game resolves references such as #all
            // between slots and has no direct fallback to all.
            JsonElement found = textures == null ? null : textures.has("particle") ? textures.get("particle") : textures.get("all");
            if (found != null) {
                texture = Identifier.parse(found.getAsString());
                break;
            }
            file = file.has("parent") ? modelFile(Identifier.parse(file.get("parent").getAsString())) : null;
        }
        // The sprite covers the full 0 to 1 UV range instead of its real place on a stitched
        // atlas.
        return new Material.Baked(new TextureAtlasSprite(BLOCK_ATLAS, texture, 0, 1, 0, 1));
    }

    private @Nullable JsonObject modelFile(Identifier model) {
        try {
            return read(model.withPath("models/" + model.getPath() + ".json"));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private JsonObject read(Identifier file) throws IOException {
        try (InputStream in = assets.open(file)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Whether every {@code prop=value} of a variant key holds for the state. */
    private static boolean matches(BlockState state, String key) {
        if (key.isEmpty()) return true;
        for (String pair : key.split(",")) {
            String[] parts = pair.split("=", 2);
            Property<?> property = state.getProperties().stream().filter(p -> p.getName().equals(parts[0])).findFirst().orElse(null);
            if (property == null || parts.length < 2 || !valueName(state, property).equals(parts[1])) return false;
        }
        return true;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
