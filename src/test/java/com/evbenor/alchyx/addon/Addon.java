/*
 * Registers an addon's content directly into the built-in registries as its static fields
 * initialise. This covers an upgrade type and item, a choice menu type, three core blocks each
 * paired with its block entity type, plain, candle and piston blocks and a linker. Each core block
 * gets a supplier of its type because the block is registered before the type, and the type needs
 * the block. Vault, Tower and Farm extend the mod's multiblock, tiered and worker cores;
 * VaultScreen and VaultMenu give the vault a themed choice screen and an upgrade menu; Linker
 * stores a clicked block on its stack and draws a beam to it. Tests call start(), whose first use
 * initialises the class, so every registration runs once before that game's server starts.
 */
package com.evbenor.alchyx.addon;

import com.evbenor.alchyx.TestGame;
import com.evbenor.alchyx.block.FacingCoreBlock;
import com.evbenor.alchyx.block.entity.MultiblockCoreBlockEntity;
import com.evbenor.alchyx.block.entity.TieredCoreBlockEntity;
import com.evbenor.alchyx.block.entity.WorkerCoreBlockEntity;
import com.evbenor.alchyx.client.ChoiceScreen;
import com.evbenor.alchyx.client.LinkLines;
import com.evbenor.alchyx.client.WindowTheme;
import com.evbenor.alchyx.client.animation.CodedFigure;
import com.evbenor.alchyx.client.animation.Errands;
import com.evbenor.alchyx.item.LinkingTool;
import com.evbenor.alchyx.machine.KindChoice;
import com.evbenor.alchyx.menu.ChoiceMenu;
import com.evbenor.alchyx.menu.UpgradeMenu;
import com.evbenor.alchyx.menu.UpgradeSlot;
import com.evbenor.alchyx.upgrade.UpgradeItem;
import com.evbenor.alchyx.upgrade.UpgradeType;
import com.evbenor.alchyx.upgrade.UpgradeTypes;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

import org.jspecify.annotations.Nullable;

/**
 * An addon mod as the tests play it: it subclasses the cores and tools and registers them and an
 * upgrade type once, as an addon does at startup. Its patterns are in {@link #PACK}.
 */
public final class Addon {
    public static final Path PACK = Path.of("src/test/resources/addon");

    /**
     * The tooltip callback turns a tier into its line: the tier-1 item SPEED_1 reads "Speed 1".
     */
    public static final UpgradeType SPEED = UpgradeTypes.register(new UpgradeType(id("speed"), 3, 0xffcc00,
            new UpgradeType.Emblem(id("textures/gui/upgrades.png"), 0, 0),
            (tier, lines) -> lines.accept(Component.literal("Speed " + tier))));
    public static final UpgradeItem SPEED_1 = item("speed_1", new UpgradeItem(new Item.Properties(), SPEED, 1));

    /**
     * The factory names Addon.CHOICE itself. That works because the lambda runs only when a menu
     * is built from client data, and by then the field is assigned.
     */
    public static final MenuType<ChoiceMenu> CHOICE = BuiltInRegistries.MENU.register(id("choice"),
            IMenuTypeExtension.create((containerId, inventory, data) -> new ChoiceMenu(Addon.CHOICE, containerId, inventory, data)));

    /**
     * The block and its type refer to each other. The supplier delays reading VAULT_BE, which is
     * still null at this point, until a block entity is created.
     */
    public static final CoreBlock VAULT = core("vault", () -> Addon.VAULT_BE);
    public static final BlockEntityType<Vault> VAULT_BE = type("vault", Vault::new, VAULT);
    public static final CoreBlock TOWER = core("tower", () -> Addon.TOWER_BE);
    public static final BlockEntityType<Tower> TOWER_BE = type("tower", Tower::new, TOWER);
    public static final CoreBlock FARM = core("farm", () -> Addon.FARM_BE);
    public static final BlockEntityType<Farm> FARM_BE = type("farm", Farm::new, FARM);
    /**
     * A bare block; only the legacy-part predicate registered in the API test lets it stand in the
     * vault's structure.
     */
    public static final Block OLD_CASING = BuiltInRegistries.BLOCK.register(id("old_casing"), new Block(BlockBehaviour.Properties.of()));
    /**
     * The false argument makes a non-sticky piston base; PISTON_HEAD is the head the API test
     * registers for it.
     */
    public static final Block PISTON = BuiltInRegistries.BLOCK.register(id("piston"), new PistonBaseBlock(false, BlockBehaviour.Properties.of()));
    public static final Block PISTON_HEAD = BuiltInRegistries.BLOCK.register(id("piston_head"), new PistonHeadBlock(BlockBehaviour.Properties.of()));
    public static final Linker LINKER = item("linker", new Linker(new Item.Properties().stacksTo(1)));
    /** One to four candles, and a plain core whose pattern (addon:shrine) wants four of them beside it. */
    public static final Block CANDLE = BuiltInRegistries.BLOCK.register(id("candle"), new Block(BlockBehaviour.Properties.of()) {
        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(BlockStateProperties.CANDLES);
        }
    });
    public static final BlockItem CANDLE_ITEM = item("candle", new BlockItem(CANDLE, new Item.Properties()));
    public static final Block SHRINE = BuiltInRegistries.BLOCK.register(id("shrine"), new Block(BlockBehaviour.Properties.of()));

    // The addon's client side: its listeners of the client registration events (posted once at the
    // start, before this class loads, so they are run here) and of the client tick.
    static {
        registerScreens(new RegisterMenuScreensEvent());
        // From here on, the held-block beam is drawn on every client tick, whether or not a linker
        // is in hand at start.
        NeoForge.EVENT_BUS.addListener(Linker::showHeld);
    }

    private Addon() {
    }

    /** A test world with the addon's data pack. */
    public static TestGame start() {
        return TestGame.start(PACK);
    }

    static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(CHOICE, VaultScreen::new);
    }

    public static Identifier id(String path) {
        // Every addon id shares one namespace: id("vault") is addon:vault, the name used both by
        // the registries and by patternId.
        return Identifier.fromNamespaceAndPath("addon", path);
    }

    private static <T extends Item> T item(String name, T item) {
        return BuiltInRegistries.ITEM.register(id(name), item);
    }

    /**
     * The block and a block item of the same name are registered, so each core can be placed from
     * an inventory.
     */
    private static CoreBlock core(String name, Supplier<BlockEntityType<?>> type) {
        CoreBlock block = BuiltInRegistries.BLOCK.register(id(name), new CoreBlock(type));
        item(name, new BlockItem(block, new Item.Properties()));
        return block;
    }

    private static <T extends BlockEntity> BlockEntityType<T> type(String name, BlockEntityType.BlockEntitySupplier<T> factory, Block block) {
        // Each type is made for the single block given, so only that block can carry it.
        return BuiltInRegistries.BLOCK_ENTITY_TYPE.register(id(name), new BlockEntityType<>(factory, false, block));
    }

    /** The addon's core blocks: the mod's facing core with the addon's block entity. */
    public static final class CoreBlock extends FacingCoreBlock {
        /**
         * Read at creation time rather than in the constructor, since the matching type is
         * registered after the block.
         */
        private final Supplier<BlockEntityType<?>> type;

        CoreBlock(Supplier<BlockEntityType<?>> type) {
            super(BlockBehaviour.Properties.of());
            this.type = type;
        }

        @Override
        public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            // By the time any block entity is made, class initialisation has finished and the
            // supplier returns the registered type.
            return type.get().create(pos, state);
        }
    }

    /** A core with a speed upgrade slot, a choice of kinds with a dial, and an eye on deaths nearby. */
    public static final class Vault extends MultiblockCoreBlockEntity implements KindChoice {
        /**
         * Fixed grid order. Saved choices are stored as indexes into this list, so reordering it
         * would remap choices already saved.
         */
        private final List<Item> offered = List.of(Items.APPLE, Items.CARROT);
        /**
         * Apple starts chosen. toggle and loadAdditional only ever add kinds taken from offered.
         */
        public final Set<Item> chosen = new HashSet<>(Set.of(Items.APPLE));
        public int dial;
        public final List<String> pressed = new ArrayList<>();
        public final List<LivingEntity> deaths = new ArrayList<>();
        public final List<ItemStack> taken = new ArrayList<>();

        public Vault(BlockPos pos, BlockState state) {
            super(VAULT_BE, pos, state);
            // SPEED is this core's only upgrade type, and VaultMenu turns it into slots.
            createUpgrades(List.of(SPEED));
        }

        @Override
        public Identifier patternId() {
            return id("vault");
        }

        @Override
        protected String machineName() {
            return "Vault";
        }

        /** Opens the addon's choice menu, with the core's position for the client's copy. */
        @Override
        public void openGui(Player player) {
            // The menu can only be opened on the server; a client-side call returns and does
            // nothing.
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            // The extra-data writer sends worldPosition, so CHOICE's client factory can rebuild
            // the menu with the vault's position.
            serverPlayer.openMenu(new MenuProvider() {
                @Override
                public Component getDisplayName() {
                    return Component.literal("Vault");
                }

                @Override
                public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player who) {
                    // The server's menu gets the vault itself, so its reads and changes go
                    // straight to this core.
                    return new ChoiceMenu(CHOICE, containerId, inventory, Vault.this);
                }
            }, buf -> buf.writeBlockPos(worldPosition));
        }

        @Override
        public int deathReach() {
            return 8;
        }

        @Override
        public void onDeathNearby(LivingEntity dead, DamageSource source) {
            deaths.add(dead);
        }

        @Override
        public boolean takeDropsNearby(LivingEntity dead, Collection<ItemEntity> drops) {
            // Each drop's stack is recorded and then the collection is emptied, so nothing remains
            // in it afterwards; the stacks stay in taken for the tests.
            drops.forEach(drop -> taken.add(drop.getItem()));
            drops.clear();
            return true;
        }

        @Override
        public List<Item> offered() {
            return offered;
        }

        @Override
        public boolean chosen(Item kind) {
            return chosen.contains(kind);
        }

        @Override
        public String chosenLabel() {
            return "Kept";
        }

        @Override
        public @Nullable String warning(Item kind) {
            return null;
        }

        @Override
        public List<String> odds(Item kind) {
            return List.of();
        }

        @Override
        public String dial() {
            return "Dial " + dial;
        }

        @Override
        public List<String> notes() {
            return List.of();
        }

        @Override
        public void turnDial(int step) {
            dial += step;
            // The change is pushed to clients because the screen only ever reads the client's
            // copy.
            syncToClients();
        }

        @Override
        public void toggle(int index) {
            // The index must lie within offered; an index out of range makes List.get throw.
            Item kind = offered.get(index);
            // remove returns false when the kind was absent, so one call flips it either way:
            // apple goes from on to off, carrot from off to on.
            if (!chosen.remove(kind)) chosen.add(kind);
            syncToClients();
        }

        /** The choice rides in the core's data, so the client's copy shows it. */
        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            // Stored as indexes into offered. With only APPLE chosen this writes [0]; with both it
            // writes 0 and 1 in the set's order.
            output.putIntArray("chosen", chosen.stream().mapToInt(offered::indexOf).toArray());
            output.putInt("dial", dial);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            // Cleared first, so a kind that was chosen before the load but is absent from the data
            // ends up off.
            chosen.clear();
            // Missing data reads as no choices. Each index maps back through offered, so an index
            // outside it would throw.
            for (int index : input.getIntArray("chosen").orElse(new int[0])) chosen.add(offered.get(index));
            // An absent dial reads as 0.
            dial = input.getIntOr("dial", 0);
        }

        @Override
        public void button(Player player, int id, ItemStack carried) {
            // Records the pressing player's name and the button id together: a player named Tester
            // pressing id 3 adds "Tester 3".
            pressed.add(player.getScoreboardName() + " " + id);
        }
    }

    /** The addon's screen for its choice menu. */
    public static final class VaultScreen extends ChoiceScreen {
        private static final WindowTheme THEME = new WindowTheme(0xFF202830, 0xFF303840, 0xFF505860, 0xFFE0E0E0,
                0xFF909090, 0xFFFFA000, 0xFF60C0FF, id("textures/gui/panel.png"), id("textures/gui/band.png"));

        public VaultScreen(ChoiceMenu menu, Inventory inventory, Component title) {
            super(menu, inventory, title);
        }

        @Override
        protected WindowTheme theme() {
            return THEME;
        }
    }

    /** The vault's machine menu: the player's inventory, then the core's upgrade slots. */
    public static final class VaultMenu extends AbstractContainerMenu implements UpgradeMenu {
        private final int start;

        public VaultMenu(int containerId, Inventory inventory, Vault vault) {
            // The null menu type means this menu is made with its constructor rather than from a
            // registered type.
            super(null, containerId);
            // The player's inventory goes first, at x 8 and y 84, so its 36 slots take indexes 0
            // to 35.
            addStandardInventorySlots(inventory, 8, 84);
            // start is the first index after the inventory, 36. upgradeEnd is the size once the
            // upgrade slots are added, so the upgrade range is start inclusive to end exclusive.
            start = slots.size();
            UpgradeSlot.addAll(this::addSlot, vault.getUpgrades().handler(), vault.getUpgrades().types());
        }

        @Override
        public int upgradeStart() {
            return start;
        }

        @Override
        public int upgradeEnd() {
            return slots.size();
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            // Shift-clicking moves nothing.
            return ItemStack.EMPTY;
        }

        @Override
        public boolean stillValid(Player player) {
            // Always valid, so the menu stays open however far the player moves.
            return true;
        }
    }

    /** A tiered core: two apples pay for tier 2, whose pattern is wider. */
    public static final class Tower extends TieredCoreBlockEntity {
        public Tower(BlockPos pos, BlockState state) {
            super(TOWER_BE, pos, state);
        }

        @Override
        protected Identifier patternOf(int tier) {
            // Tier 1 uses the pattern addon:tower_1 and tier 2 uses addon:tower_2.
            return id("tower_" + tier);
        }

        @Override
        protected List<TierCost> tierCosts(int tier) {
            // Whichever tier is asked for, the cost is the same two apples.
            return List.of(new TierCost(Items.APPLE, 2));
        }

        @Override
        public int maxTier() {
            return 2;
        }

        @Override
        protected String machineName() {
            return "Tower";
        }

        /** Its parts are stone bricks, so a growth clears them where the next tier wants nothing. */
        @Override
        protected boolean ownLook(BlockState look) {
            return look.is(Blocks.STONE_BRICKS);
        }
    }

    /** A worker core that walks to the cobblestone in its field, swings, then breaks it. */
    public static final class Farm extends WorkerCoreBlockEntity {
        /** The farmer as the addon's client draws it (its animation names it): on its errand, with an apple in hand. */
        public static final CodedFigure FARMER = (context, poseStack, collector, camera) -> {
            // The owner is cast straight to Farm, so this figure may only be drawn for a farm
            // core.
            Farm farm = (Farm) context.owner();
            // The errand is rebuilt from the farm's synced fields: the x and z of from, to and
            // target, the task start and the travel time. The 10 matches what tickFormed passes to
            // runMoments.
            Errands.Moment moment = Errands.at(farm, new Errands.Errand(farm.from.getX(), farm.from.getZ(), farm.to.getX(),
                    farm.to.getZ(), farm.target.getX(), farm.target.getZ(), farm.taskStart, farm.travel, 10), context.time(), 30);
            farm.drawn.add(moment);
            Errands.place(poseStack, context, moment);
            Errands.held(poseStack, collector, farm, farm.getLevel(), Items.APPLE, 0, 1, 0, 0, 0.5F);
        };
        public final List<String> moments = new ArrayList<>();
        /** Where the client drew the farmer, frame by frame. */
        public final List<Errands.Moment> drawn = new ArrayList<>();

        public Farm(BlockPos pos, BlockState state) {
            super(FARM_BE, pos, state);
            // Squares are relative to the core: findWork turns each one into a world position
            // through world(). The two squares lie one and three blocks along x.
            field = List.of(new BlockPos(1, 0, 0), new BlockPos(3, 0, 0));
        }

        @Override
        public Identifier patternId() {
            return id("farm");
        }

        @Override
        protected String machineName() {
            return "Farm";
        }

        /** The errand is saved, and so sent to the client. */
        @Override
        protected void saveAdditional(ValueOutput output) {
            super.saveAdditional(output);
            saveWork(output);
        }

        @Override
        protected void loadAdditional(ValueInput input) {
            super.loadAdditional(input);
            loadWork(input);
        }

        @Override
        protected float firstAt() {
            return 0.25F;
        }

        @Override
        protected float secondAt() {
            return 1.0F;
        }

        @Override
        protected void first(ServerLevel server) {
            moments.add("swing " + target.getX());
        }

        @Override
        protected void second(ServerLevel server) {
            // The false argument means the broken cobblestone drops nothing.
            server.destroyBlock(world(target), false);
            // The log line carries the target's x, so tests can tell which square was broken.
            moments.add("break " + target.getX());
        }

        @Override
        protected void findWork(ServerLevel server, long now) {
            // Squares are tried in field order, so when both hold cobblestone, the one at x 1 is
            // worked before the one at x 3.
            for (BlockPos square : field) {
                if (server.getBlockState(world(square)).is(Blocks.COBBLESTONE)) {
                    startErrand(besides(square), square, 1, now, 4, true, true);
                    // Returning at the first find means one search starts at most one errand.
                    return;
                }
            }
        }

        /** Works the current errand to its end, then looks for the next. */
        @Override
        protected void tickFormed() {
            ServerLevel server = (ServerLevel) level;
            long now = server.getGameTime();
            // After the break the farm looks for new work. Until then runMoments gets the ticks
            // since the errand began: a now of 110 with taskStart 100 passes 10.
            if (secondDone) findWork(server, now);
            else runMoments(server, now - taskStart, 10);
        }
    }

    /** A linker that holds the block it is used on. */
    public static final class Linker extends LinkingTool {
        Linker(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            // The clicked position is stored on the stack in hand, which showHeld and the tooltip
            // read back.
            hold(context.getItemInHand(), context.getClickedPos());
            tell(context.getPlayer(), "Holding");
            return InteractionResult.SUCCESS;
        }

        /** Each client tick, a beam from the player's eyes to the held block while a linker is in hand. */
        static void showHeld(ClientTickEvent.Post event) {
            LocalPlayer player = Minecraft.getInstance().player;
            // With no player, or no linker in either hand, there is nothing to draw.
            ItemStack stack = player == null ? null : LinkLines.inHand(player, Linker.class);
            BlockPos held = stack == null ? null : held(stack);
            if (held != null && Minecraft.getInstance().level != null) {
                // The line runs from the eyes to the block's centre: a held block at 2, 64, 5 is
                // aimed at 2.5, 64.5, 5.5.
                LinkLines.line(Minecraft.getInstance().level, player.getEyePosition(), Vec3.atCenterOf(held), ParticleTypes.END_ROD, 40, 5);
            }
        }

        @Override
        protected void lostHold(ItemStack stack, Player player) {
            // The player is told when the stack stops holding its block.
            tell(player, "Let go");
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                    Consumer<Component> tooltip, TooltipFlag flag) {
            heldLines(stack, tooltip, "vault");
        }
    }
}
