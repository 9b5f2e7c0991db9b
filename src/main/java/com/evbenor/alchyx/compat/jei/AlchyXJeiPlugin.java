/*
 * Connects the mod's scripted machines to JEI: every registered `ScriptedCoreBlock` is grouped by
 * its spec's recipe type, and each type becomes one category. The category takes the first core's
 * name and icon, every core of that type is a crafting station, and the type's recipes are drawn
 * from the client-synced set or, when that is empty, from all known recipes. One helper turns each
 * recipe-type id into a JEI type, so categories, recipes and catalysts registered separately
 * agree. On upgrade menus, a GUI handler reports the upgrade tab's rectangle so JEI's overlays
 * keep clear of it. Each recipe shows inputs in a three-wide grid on the left, outputs on the
 * right, an arrow between them and a time and energy line along the bottom.
 */
package com.evbenor.alchyx.compat.jei;

import com.evbenor.alchyx.AlchyX;
import com.evbenor.alchyx.client.UpgradeTab;
import com.evbenor.alchyx.machine.MachineRecipe;
import com.evbenor.alchyx.machine.MachineRecipes;
import com.evbenor.alchyx.machine.ScriptedCoreBlock;
import com.evbenor.alchyx.menu.UpgradeMenu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

@JeiPlugin
public class AlchyXJeiPlugin implements IModPlugin {

    private static final Identifier UID = AlchyX.id("jei");

    /**
     * Opaque dark grey in ARGB, used for the time and energy line.
     */
    private static final int TEXT = 0xFF404040;

    /**
     * Rescans the whole block registry on each call. The linked map keeps cores in first-seen
     * order, and every list holds at least one core because a list is only created when a core is
     * added to it.
     */
    private static Map<Identifier, List<ScriptedCoreBlock>> machines() {
        Map<Identifier, List<ScriptedCoreBlock>> machines = new LinkedHashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block instanceof ScriptedCoreBlock core) {
                machines.computeIfAbsent(core.spec().recipeType(), id -> new ArrayList<>()).add(core);
            }
        }
        return machines;
    }

    private static IRecipeType<MachineRecipe> typeOf(Identifier recipeType) {
        return IRecipeType.create(recipeType.getNamespace(), recipeType.getPath(), MachineRecipe.class);
    }

    @Override
    public Identifier getPluginUid() {
        return UID;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGenericGuiContainerHandler(AbstractContainerScreen.class, new IGuiContainerHandler<AbstractContainerScreen<?>>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(AbstractContainerScreen<?> screen) {
                // Other container screens report no extra area.
                if (!(screen.getMenu() instanceof UpgradeMenu)) return List.of();
                return List.of(UpgradeTab.area(screen.getMenu(), screen.getLeftPos(), screen.getTopPos()));
            }
        });
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        for (var machine : machines().entrySet()) {
            // Safe to call `getFirst` because `machines()` never creates an empty list; the first
            // core names the category and supplies its icon.
            registration.addRecipeCategories(new Category(gui, machine.getKey(), machine.getValue().getFirst()));
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Prefers the client-synced recipes and falls back to the full set only when the synced
        // map is empty.
        Map<Identifier, MachineRecipe> recipes = MachineRecipes.client().isEmpty()
                ? MachineRecipes.all() : MachineRecipes.client();
        Map<Identifier, List<MachineRecipe>> byType = new LinkedHashMap<>();
        for (MachineRecipe recipe : recipes.values()) {
            // Recipes whose machine id matches no core's recipe type are grouped here but never
            // registered.
            byType.computeIfAbsent(recipe.machine(), id -> new ArrayList<>()).add(recipe);
        }
        for (Identifier type : machines().keySet()) {
            // A type with no recipes still receives an empty list, so its category exists but
            // stays empty.
            registration.addRecipes(typeOf(type), byType.getOrDefault(type, List.of()));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        for (var machine : machines().entrySet()) {
            for (ScriptedCoreBlock core : machine.getValue()) {
                registration.addCraftingStation(typeOf(machine.getKey()), core);
            }
        }
    }

    private static class Category extends AbstractRecipeCategory<MachineRecipe> {

        /**
         * Slots sit 18 pixels apart, three to a row.
         */
        private static final int SLOT = 18;
        private static final int ROW_CAP = 3;

        Category(IGuiHelper gui, Identifier type, ScriptedCoreBlock core) {
            // The category area is 150 by 64 pixels.
            super(typeOf(type), core.getName(), gui.createDrawableItemLike(core), 150, 64);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, MachineRecipe recipe, IFocusGroup focuses) {
            // The index is shared with the fluid loop so fluids continue the same grid: with four
            // item inputs the fourth sits at (2, 20) and a fluid after it at (20, 20).
            int i = 0;
            for (var input : recipe.inputs()) {
                // One stack for each item the ingredient accepts, all at the required count, so
                // the slot cycles through the alternatives.
                List<ItemStack> stacks = input.ingredient().items()
                        .map(item -> new ItemStack(item, input.count())).toList();
                builder.addInputSlot(2 + (i % ROW_CAP) * SLOT, 2 + (i / ROW_CAP) * SLOT)
                        .setStandardSlotBackground()
                        .addItemStacks(stacks);
                i++;
            }
            for (var fluid : recipe.fluidInputs()) {
                builder.addInputSlot(2 + (i % ROW_CAP) * SLOT, 2 + (i / ROW_CAP) * SLOT)
                        .setStandardSlotBackground()
                        .add(fluid.fluid(), fluid.amount())
                        .setFluidRenderer(fluid.amount(), false, 16, 16);
                i++;
            }

            int o = 0;
            // Outputs use their own counter and the same three-wide grid, starting at x 96.
            for (var output : recipe.outputs()) {
                IRecipeSlotBuilder slot = builder.addOutputSlot(96 + (o % ROW_CAP) * SLOT, 2 + (o / ROW_CAP) * SLOT)
                        .setStandardSlotBackground()
                        .add(output.toStack());
                // Only outputs below certainty get a tooltip; a chance of 0.25 reads "25% chance".
                if (output.chance() < 1.0f) {
                    String chance = Math.round(output.chance() * 100f) + "% chance";
                    slot.addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.literal(chance)));
                }
                o++;
            }
            for (var fluid : recipe.fluidOutputs()) {
                builder.addOutputSlot(96 + (o % ROW_CAP) * SLOT, 2 + (o / ROW_CAP) * SLOT)
                        .setStandardSlotBackground()
                        .add(fluid.fluid(), fluid.amount())
                        .setFluidRenderer(fluid.amount(), false, 16, 16);
                o++;
            }
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, MachineRecipe recipe, IFocusGroup focuses) {
            // x 64 places the arrow just right of a full three-slot input row, which ends at x 56.
            builder.addRecipeArrowWidget().setPosition(3 * SLOT + 10, 20);
        }

        @Override
        public void draw(MachineRecipe recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
            int ticks = recipe.time();
            // Whole seconds drop the decimal: 40 ticks read "2 s" and 30 read "1.5 s". Energy is
            // added only when positive, as in "2 s, 500 FE".
            String text = (ticks % 20 == 0 ? (ticks / 20) + " s" : String.format("%.1f s", ticks / 20.0))
                    + (recipe.energy() > 0 ? ", " + recipe.energy() + " FE" : "");
            graphics.text(Minecraft.getInstance().font, text, 2, 56, TEXT, false);
        }
    }
}
