// Stand-in for the JEI mod itself (not an API type): it takes the @JeiPlugin classes from the loader's
// scan and, each time the client joins a world, builds a fresh runtime: it calls every plugin's
// registrations in JEI's order, keeps what they are given and lays out every recipe, so that all of it
// can be read back.
package mezz.jei.api;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jspecify.annotations.Nullable;

/** The JEI mod: its plugins, and the runtime of the world the client last joined. */
public final class Jei {
    private static List<IModPlugin> plugins = List.of();
    private static @Nullable Jei runtime;
    /** The stand-in lays recipes out with nothing looked up. */
    private static final IFocusGroup NO_FOCUS = new IFocusGroup() {
    };

    /** The categories by recipe type, in registration order. */
    public final Map<IRecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    /** The crafting stations of each recipe type, as stacks. */
    public final Map<IRecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    /** Each recipe's layout, by the recipe object registered. */
    public final Map<Object, Layout> layouts = new IdentityHashMap<>();
    private final List<Map.Entry<Class<?>, IGuiContainerHandler<?>>> guiHandlers = new ArrayList<>();

    private Jei() {
    }

    /** Called by the loader with the classes its scan found: the @JeiPlugin ones are built once. */
    public static void found(List<Class<?>> scanned) {
        List<IModPlugin> built = new ArrayList<>();
        for (Class<?> type : scanned) {
            if (!type.isAnnotationPresent(JeiPlugin.class)) continue;
            try {
                built.add((IModPlugin) type.getConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("Cannot build JEI plugin " + type.getName(), e);
            }
        }
        plugins = List.copyOf(built);
    }

    /**
     * The client joined a world (its recipes are synced): a fresh runtime, each registration phase run
     * for every plugin before the next phase, then every recipe laid out.
     */
    public static void join() {
        Jei jei = new Jei();
        Registrations registrations = jei.new Registrations();
        List<Consumer<IModPlugin>> phases = List.of(
                plugin -> plugin.registerCategories(registrations),
                plugin -> plugin.registerRecipes(registrations),
                plugin -> plugin.registerRecipeCatalysts(registrations),
                plugin -> plugin.registerGuiHandlers(registrations));
        for (Consumer<IModPlugin> phase : phases) plugins.forEach(phase);
        jei.categories.values().forEach(jei::layOut);
        runtime = jei;
    }

    /** The runtime of the world the client joined last. */
    public static Jei get() {
        if (runtime == null) throw new IllegalStateException("JEI runs once the client has joined a world");
        return runtime;
    }

    /** The areas the handlers for this screen's class report, which JEI's overlays keep clear of. */
    @SuppressWarnings("unchecked")
    public List<Rect2i> guiExtraAreas(AbstractContainerScreen<?> screen) {
        List<Rect2i> areas = new ArrayList<>();
        for (var handler : guiHandlers) {
            if (handler.getKey().isInstance(screen)) {
                areas.addAll(((IGuiContainerHandler<AbstractContainerScreen<?>>) handler.getValue()).getGuiExtraAreas(screen));
            }
        }
        return areas;
    }

    /** Lays out each recipe of a category: its slots, its widgets, and the text its draw puts down. */
    private <T> void layOut(IRecipeCategory<T> category) {
        for (Object recipe : recipes.getOrDefault(category.getRecipeType(), List.of())) {
            T typed = category.getRecipeType().getRecipeClass().cast(recipe);
            Layout layout = new Layout();
            category.setRecipe(layout, typed, NO_FOCUS);
            category.createRecipeExtras(layout, typed, NO_FOCUS);
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(category.getWidth(), category.getHeight());
            category.draw(typed, layout, graphics, 0, 0);
            layout.texts.addAll(graphics.texts);
            layouts.put(recipe, layout);
        }
    }

    private IRecipeType<?> known(IRecipeType<?> type) {
        if (!categories.containsKey(type)) throw new IllegalArgumentException("No JEI category for recipe type " + type.getUid());
        return type;
    }

    /** A category's icon showing an item. */
    private record ItemIcon(ItemStack stack) implements IDrawable {
    }

    /** The registrations every plugin gets; they fill this runtime. */
    private final class Registrations implements IRecipeCategoryRegistration, IRecipeRegistration,
            IRecipeCatalystRegistration, IGuiHandlerRegistration {
        private final IGuiHelper gui = item -> new ItemIcon(new ItemStack(item));
        private final IJeiHelpers helpers = () -> gui;

        @Override
        public IJeiHelpers getJeiHelpers() {
            return helpers;
        }

        @Override
        public void addRecipeCategories(IRecipeCategory<?>... added) {
            for (IRecipeCategory<?> category : added) {
                if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                    throw new IllegalArgumentException("Two JEI categories for recipe type " + category.getRecipeType().getUid());
                }
            }
        }

        @Override
        public <T> void addRecipes(IRecipeType<T> recipeType, List<T> added) {
            recipes.computeIfAbsent(known(recipeType), type -> new ArrayList<>()).addAll(added);
        }

        @Override
        public void addCraftingStation(IRecipeType<?> recipeType, ItemLike... stations) {
            List<ItemStack> list = catalysts.computeIfAbsent(known(recipeType), type -> new ArrayList<>());
            for (ItemLike station : stations) list.add(new ItemStack(station));
        }

        @Override
        public <T extends AbstractContainerScreen<?>> void addGenericGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<?> handler) {
            guiHandlers.add(Map.entry(guiClass, handler));
        }
    }

    /** A laid-out recipe: its slots, its widgets and the text drawn on it. */
    public static final class Layout implements IRecipeLayoutBuilder, IRecipeExtrasBuilder, IRecipeSlotsView {
        private final List<IRecipeSlotView> slots = new ArrayList<>();
        public final List<Widget> widgets = new ArrayList<>();
        public final List<String> texts = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addInputSlot(int x, int y) {
            return add(new Slot(false, x, y));
        }

        @Override
        public IRecipeSlotBuilder addOutputSlot(int x, int y) {
            return add(new Slot(true, x, y));
        }

        private Slot add(Slot slot) {
            slots.add(slot);
            return slot;
        }

        @Override
        public Widget addRecipeArrowWidget() {
            Widget arrow = new Widget("arrow");
            widgets.add(arrow);
            return arrow;
        }

        @Override
        public List<IRecipeSlotView> getSlotViews() {
            return slots;
        }
    }

    /** A widget by kind, at its place. */
    public static final class Widget implements IPlaceable<Widget> {
        public final String kind;
        public int x;
        public int y;

        Widget(String kind) {
            this.kind = kind;
        }

        @Override
        public Widget setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }
    }

    /** A slot as built and as seen: its ingredients and tooltip callbacks are kept. */
    private static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        private final boolean output;
        private final int x;
        private final int y;
        private final List<Object> ingredients = new ArrayList<>();
        private final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();

        Slot(boolean output, int x, int y) {
            this.output = output;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            ingredients.addAll(stacks);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(ItemStack stack) {
            ingredients.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(Fluid fluid, long amount) {
            ingredients.add(new FluidStack(fluid, Math.toIntExact(amount)));
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }

        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltips.add(callback);
            return this;
        }

        @Override
        public boolean isOutput() {
            return output;
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public List<Object> getIngredients() {
            return ingredients;
        }

        /** The tooltip as a hover would build it: each callback's lines in turn. */
        @Override
        public List<Component> getTooltip() {
            List<Component> lines = new ArrayList<>();
            tooltips.forEach(callback -> callback.onRichTooltip(this, lines::add));
            return lines;
        }
    }
}
