/*
 * Shows a menu's offered item kinds as a nine-by-five page of cells, each with the item picture
 * and a tick or cross plate. Clicks on cells, on the side area and on the dial buttons go to the
 * server as inventory button clicks through press. Cell positions index a cached list of passing
 * indexes (visible), built from kinds() by the search text and the All/On/Off mode, so each lookup
 * maps back to the kind's index in the offered list. The cache is dropped every tick, on each
 * search edit and on each mode change. The tick also clamps the scroll row and rebuilds the
 * widgets when the mode changed or kinds() returned a different list object. Subclasses supply the
 * theme and can add a side panel, side clicks, tooltip details and a problem line.
 */
package com.evbenor.alchyx.client;

import com.evbenor.alchyx.machine.KindChoice;
import com.evbenor.alchyx.menu.ChoiceMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** A scrollable grid of item kinds, each switched on or off, with a search field and an All/On/Off filter. */
public abstract class ChoiceScreen extends AbstractContainerScreen<ChoiceMenu> {
    protected static final int WIDTH = 200;
    protected static final int TOP = 20;
    protected static final int COLS = 9;
    protected static final int GRID_ROWS = 5;
    protected static final int CELL_WIDE = 20;
    protected static final int CELL_HIGH = 26;
    protected static final int GRID_X = 10;
    private static final int LIST_HIGH = 142;
    private static final int DIAL_ROW = 22;
    private static final int NOTE_LINES = 5;
    private static final int HEIGHT = 240;
    private static final int HEADER = 17;
    private static final int SEARCH_X = 98;
    private static final int SEARCH_WIDE = 58;
    private static final int MODE_X = 160;
    private static final int MODE_WIDE = 32;
    /**
     * GLFW's key code for Escape, the one key keyPressed still lets the screen handle while the
     * search field has focus.
     */
    private static final int ESCAPE = 256;
    /**
     * Filter modes, cycled in this order by the mode button through (mode + 1) % 3.
     */
    private static final int ALL = 0;
    private static final int ON = 1;
    private static final int OFF = 2;
    private static final int ON_PLATE = 0xff1f5c2a;
    private static final int ON_MARK = 0xff7ce38b;
    private static final int OFF_PLATE = 0xff6a1e1e;
    private static final int OFF_MARK = 0xffff8a80;
    private static final int OFF_EDGE = 0xff8e2a2a;
    private static final int ON_EDGE = 0xff2e8540;
    private static final int TICK_WIDE = 8;
    private static final int CROSS_WIDE = 6;
    /**
     * Pixel {column, row} offsets of the tick (eight columns) and the cross below it (six
     * columns), both five rows high, which mark draws one pixel below the plate's top.
     */
    private static final int[][] TICK = {{0, 2}, {1, 2}, {1, 3}, {2, 3}, {2, 4}, {3, 4}, {3, 3}, {4, 3}, {4, 2}, {5, 2}, {5, 1}, {6, 1}, {6, 0}, {7, 0}};
    private static final int[][] CROSS = {{0, 0}, {1, 0}, {4, 0}, {5, 0}, {1, 1}, {2, 1}, {3, 1}, {4, 1}, {2, 2}, {3, 2}, {1, 3}, {2, 3}, {3, 3}, {4, 3}, {0, 4}, {1, 4}, {4, 4}, {5, 4}};
    /**
     * The kinds list seen by the last init, compared by reference in containerTick to spot a new
     * list.
     */
    private @Nullable List<Item> shown;
    /**
     * Index of the top visible row, not of an item, kept within zero to lastRow.
     */
    private int first = 0;
    private String query = "";
    private int mode = ALL;
    /**
     * Set by the mode button and consumed in containerTick, which rebuilds the widgets so the
     * button's label and tooltip match the new mode.
     */
    private boolean refresh;
    /**
     * True only while containerTick rebuilds the widgets, so init gives focus back to the new
     * search box and a later resize does not.
     */
    private boolean typing;
    private @Nullable EditBox search;
    /**
     * The kinds list the cached passing indexes were built from; passing set to null means the
     * cache must be rebuilt.
     */
    private @Nullable List<Item> passingFor;
    private @Nullable List<Integer> passing;

    public ChoiceScreen(ChoiceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
    }

    protected abstract WindowTheme theme();

    protected ItemStack icon() {
        return ItemStack.EMPTY;
    }

    /** A problem to show above the notes, or "" for none. */
    protected String problem() {
        return "";
    }

    /** Extra tooltip lines for a kind, added before the click hint. */
    protected void details(Item kind, boolean on, List<Component> told) {}

    protected void drawSide(GuiGraphicsExtractor graphics, WindowTheme theme, int mouseX, int mouseY) {}

    /** The menu button a click outside the grid presses, or -1 when it presses none. */
    protected int clickSide(MouseButtonEvent event) {
        return -1;
    }

    /**
     * Sends the button id with the menu's container id, and does nothing while there is no game
     * mode.
     */
    protected void press(int button) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
        }
    }

    /**
     * The returned list's identity matters, because visible and containerTick compare lists by
     * reference.
     */
    protected List<Item> kinds() {
        KindChoice choice = menu.choice();
        return choice == null ? List.of() : choice.offered();
    }

    protected boolean on(Item kind) {
        KindChoice choice = menu.choice();
        return choice != null && choice.chosen(kind);
    }

    /** A click on a kind's cell: button 0 is the left mouse button, 1 the right. */
    protected void clickKind(int index, int button) {
        // The default ignores right clicks (button 1), though mouseClicked still passes them here
        // and plays the click sound.
        if (button == 0) {
            press(index);
        }
    }

    protected String hint() {
        KindChoice choice = menu.choice();
        // With a chosen label of "On" this reads "Click a picture: on or off."
        return "Click a picture: " + (choice == null ? "on" : choice.chosenLabel().toLowerCase(Locale.ROOT)) + " or off.";
    }

    /** Tooltip for a kind: name, state, warning, odds, details and the click hint. */
    protected void describe(Item kind, boolean on, List<Component> told) {
        // Adds nothing when the menu has no choice.
        KindChoice choice = menu.choice();
        if (choice == null) {
            return;
        }
        String warning = choice.warning(kind);
        told.add(Component.literal(name(kind)));
        told.add(Component.literal(on ? choice.chosenLabel() : "Off").withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED));
        if (warning != null) {
            told.add(Component.literal(capital(warning)).withStyle(ChatFormatting.GOLD));
        }
        for (String chance : choice.odds(kind)) {
            // The "Rift" test runs on the raw line before capitalisation, so it is case-sensitive.
            told.add(Component.literal(capital(chance)).withStyle(chance.startsWith("Rift") ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
        }
        details(kind, on, told);
        told.add(Component.literal(on ? "Click to turn it off" : "Click to turn it on").withStyle(ChatFormatting.DARK_GRAY));
    }

    protected static String capital(String words) {
        // Empty text is returned as is, which avoids charAt(0) throwing on it.
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    protected static String name(Item kind) {
        return new ItemStack(kind).getHoverName().getString();
    }

    /** Indexes of the kinds passing the filter, cached until reset or until the kinds list changes. */
    private List<Integer> visible() {
        List<Item> kinds = kinds();
        // The test is by reference: a new list object rebuilds the cache even with the same
        // contents, while changes inside the same list only show after the per-tick reset.
        if (passing == null || passingFor != kinds) {
            passingFor = kinds;
            passing = filtered();
        }
        return passing;
    }

    /**
     * Lower-cased display names cached per item for the life of the screen; this cache is never
     * cleared.
     */
    private final Map<Item, String> names = new HashMap<>();

    private List<Integer> filtered() {
        menu.choice();
        List<Item> kinds = kinds();
        List<Integer> passing = new ArrayList<>(kinds.size());
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < kinds.size(); i++) {
            // The match is a substring test on the lower-cased hover name, so a query of " Iron "
            // becomes "iron" and matches "Iron Ingot".
            if (wanted.isEmpty() || names.computeIfAbsent(kinds.get(i), kind -> name(kind).toLowerCase(Locale.ROOT)).contains(wanted)) {
                boolean on = on(kinds.get(i));
                // ALL keeps every kind, ON keeps only chosen ones and OFF keeps only unchosen
                // ones.
                if ((mode != ON || on) && (mode != OFF || !on)) {
                    passing.add(i);
                }
            }
        }
        return passing;
    }

    private static int lastRow(int kinds) {
        // The number of full rows minus the five shown, never below zero: 50 kinds give (50 + 8) /
        // 9 = 6 rows, so lastRow is 1; 45 kinds give 0, and so do 0 kinds.
        return Math.max(0, (kinds + COLS - 1) / COLS - GRID_ROWS);
    }

    /** Which offered index the mouse is on, if any. */
    private int under(double mouseX, double mouseY, int kinds) {
        // The result is a position in the filtered list, which callers map through visible() to an
        // offered index.
        double x = mouseX - leftPos - GRID_X;
        double y = mouseY - topPos - TOP;
        if (x < 0 || y < 0 || x >= COLS * CELL_WIDE || y >= GRID_ROWS * CELL_HIGH) {
            return -1;
        } else {
            // With first = 1, a mouse 30 pixels down (row 1) and 45 across (column 2) gives (1 +
            // 1) * 9 + 2 = 20, and -1 if fewer than 21 kinds pass the filter.
            int at = (first + (int) y / CELL_HIGH) * COLS + (int) x / CELL_WIDE;
            return at < kinds ? at : -1;
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Side clicks are checked before the grid, so they win wherever the two overlap.
        int side = clickSide(event);
        if (side >= 0) {
            press(side);
            return true;
        } else {
            List<Integer> shown = visible();
            int at = under(event.x(), event.y(), shown.size());
            // Only the left and right buttons act on cells; any other button falls through to the
            // container screen.
            if (at >= 0 && (event.button() == 0 || event.button() == 1)) {
                clickKind(shown.get(at), event.button());
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                return true;
            } else {
                return super.mouseClicked(event, doubleClick);
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        titleLabelX = 24;
        KindChoice choice = menu.choice();
        // Records the list identity that containerTick compares against.
        shown = kinds();
        // A rebuild keeps first, and the filtered list may have shrunk since it was set, so it is
        // clamped again here.
        first = Math.clamp(first, 0, lastRow(visible().size()));
        String label = choice == null ? "On" : choice.chosenLabel();
        search = new EditBox(font, leftPos + SEARCH_X, topPos + 5, SEARCH_WIDE, 11, Component.literal("Search"));
        search.setMaxLength(24);
        search.setHint(Component.literal("Search").withStyle(ChatFormatting.DARK_GRAY));
        search.setValue(query);
        // An unchanged text leaves the scroll row alone; a real change drops the cache and goes
        // back to the top row.
        search.setResponder(text -> {
            if (text.equals(query)) {
                return;
            } else {
                query = text;
                passing = null;
                first = 0;
            }
        });
        addRenderableWidget(search);
        if (typing) {
            setFocused(search);
            search.setFocused(true);
        }
        // The label and tooltip are fixed when the button is built, which is why a mode change
        // sets refresh and waits for a rebuild.
        addRenderableWidget(Button.builder(Component.literal(mode == ALL ? "All" : mode == ON ? label : "Off"), clicked -> {
            mode = (mode + 1) % 3;
            passing = null;
            first = 0;
            refresh = true;
        }).bounds(leftPos + MODE_X, topPos + 5, MODE_WIDE, 11).tooltip(Tooltip.create(Component.literal(mode == ALL ? "Showing all. Click: only those that are on." : mode == ON ? "Showing only those that are on. Click: only those that are off." : "Showing only those that are off. Click: all."))).build());
        if (choice != null && choice.dial() != null) {
            int y = topPos + TOP + LIST_HIGH + 2;
            {
                // Holds one x offset per dial step, so DIAL_STEPS can have at most four entries.
                int[] at = {8, 34, 142, 168};
                // Dial buttons send 10000 plus the step's index.
                for (int i = 0; i < ChoiceMenu.DIAL_STEPS.length; i++) {
                    int step = ChoiceMenu.DIAL_STEPS[i];
                    int button = ChoiceMenu.DIAL + i;
                    // Positive steps get a plus sign: 5 shows "+5", -5 shows "-5" and 0 shows "0".
                    addRenderableWidget(Button.builder(Component.literal(step > 0 ? "+" + step : Integer.toString(step)), pressed -> press(button)).bounds(leftPos + at[i], y, 24, 18).build());
                }
            }
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Dropping the cache every tick picks up state changes from the server even when kinds()
        // returns the same list object.
        passing = null;
        first = Math.clamp(first, 0, lastRow(visible().size()));
        if (refresh || kinds() != shown) {
            refresh = false;
            // Focus is read before the old search box is thrown away and cleared afterwards, so
            // only this rebuild restores it.
            typing = search != null && search.isFocused();
            rebuildWidgets();
            typing = false;
        }
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each scroll event moves at most one row, whatever its size; scrolling up (positive)
        // lowers first, and the event is always consumed.
        first = Math.clamp(first - (int) Math.signum(scrollY), 0, lastRow(visible().size()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // While the search box has focus it takes every key except Escape, so typed letters do not
        // reach the container screen's own key handling.
        if (search != null && search.isFocused() && event.key() != ESCAPE) {
            search.keyPressed(event);
            return true;
        } else {
            return super.keyPressed(event);
        }
    }

    /** The on/off tell: a coloured plate with a green tick or a red cross on it. */
    private static void mark(GuiGraphicsExtractor graphics, int x, int y, boolean on) {
        graphics.fill(x, y, x + 16, y + 7, on ? ON_PLATE : OFF_PLATE);
        // Centres the pattern on the sixteen-pixel plate: the tick starts at x + 4 and the cross
        // at x + 5.
        int left = x + (16 - (on ? TICK_WIDE : CROSS_WIDE)) / 2;
        for (int[] pixel : (on ? TICK : CROSS)) {
            graphics.fill(left + pixel[0], y + 1 + pixel[1], left + pixel[0] + 1, y + 2 + pixel[1], on ? ON_MARK : OFF_MARK);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        WindowTheme theme = theme();
        KindChoice choice = menu.choice();
        int x = leftPos;
        int y = topPos;
        theme.back(graphics, x, y, imageWidth, imageHeight, HEADER, icon());
        drawSide(graphics, theme, mouseX, mouseY);
        List<Item> offered = kinds();
        List<Integer> shown = visible();
        // The well under the grid starts DIAL_ROW pixels lower when the dial row is present.
        theme.well(graphics, x + GRID_X - 3, y + TOP + LIST_HIGH + (choice != null && choice.dial() != null ? DIAL_ROW : 0), x + imageWidth - 7, y + imageHeight - 7);
        int hovered = under(mouseX, mouseY, shown.size());
        for (int row = 0; row < GRID_ROWS; row++) {
            for (int column = 0; column < COLS; column++) {
                int at = (first + row) * COLS + column;
                int cx = x + GRID_X + column * CELL_WIDE;
                int cy = y + TOP + row * CELL_HIGH;
                theme.well(graphics, cx, cy, cx + CELL_WIDE, cy + CELL_HIGH - 1);
                // Cells past the filtered count draw only their empty well.
                if (at < shown.size() && choice != null) {
                    Item kind = offered.get(shown.get(at));
                    boolean on = on(kind);
                    // The hovered cell's white border replaces the green or red on/off edge.
                    int edge = at == hovered ? 0xffffffff : on ? ON_EDGE : OFF_EDGE;
                    graphics.fill(cx, cy, cx + CELL_WIDE, cy + 1, edge);
                    // The bottom edge sits at CELL_HIGH - 2 because the cell's well ends at
                    // CELL_HIGH - 1.
                    graphics.fill(cx, cy + CELL_HIGH - 2, cx + CELL_WIDE, cy + CELL_HIGH - 1, edge);
                    graphics.fill(cx, cy, cx + 1, cy + CELL_HIGH - 1, edge);
                    graphics.fill(cx + CELL_WIDE - 1, cy, cx + CELL_WIDE, cy + CELL_HIGH - 1, edge);
                    graphics.item(new ItemStack(kind), cx + 2, cy + 1);
                    mark(graphics, cx + 2, cy + CELL_HIGH - 9, on);
                    // The warning dot only appears when kinds() returned the choice's own list,
                    // compared by reference.
                    if (offered == choice.offered() && choice.warning(kind) != null) {
                        graphics.fill(cx + CELL_WIDE - 5, cy + 2, cx + CELL_WIDE - 3, cy + 4, theme.warn());
                    }
                }
            }
        }
        int rows = (shown.size() + COLS - 1) / COLS;
        if (rows > GRID_ROWS) {
            int track = GRID_ROWS * CELL_HIGH - 1;
            // With 60 shown kinds there are 7 rows: the track is 129, the bar is max(8, 129 * 5 /
            // 7) = 92, and with first = 2 (the last row) the bar offset is 37, which reaches the
            // bottom.
            int bar = Math.max(8, track * GRID_ROWS / rows);
            int at = (track - bar) * first / (rows - GRID_ROWS);
            graphics.fill(x + imageWidth - 6, y + TOP, x + imageWidth - 4, y + TOP + track, theme.frame());
            graphics.fill(x + imageWidth - 6, y + TOP + at, x + imageWidth - 4, y + TOP + at + bar, theme.accent());
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        WindowTheme theme = theme();
        // The title is clipped to the space before the search field: 98 - 24 - 4 = 70 pixels.
        graphics.text(font, Lines.clip(font, title.getString(), SEARCH_X - titleLabelX - 4), titleLabelX, titleLabelY, theme.accent(), false);
        KindChoice choice = menu.choice();
        if (choice == null) {
            return;
        }
        List<Item> offered = kinds();
        List<Integer> shown = visible();
        // The "nothing matches" line only shows when the filter has emptied a non-empty list.
        graphics.text(font, Lines.clip(font, shown.isEmpty() && !offered.isEmpty() ? "Nothing matches the filter." : hint(), WIDTH - 20), GRID_X, TOP + GRID_ROWS * CELL_HIGH + 2, theme.faint(), false);
        int hovered = under(mouseX, mouseY, shown.size());
        if (hovered >= 0) {
            Item kind = offered.get(shown.get(hovered));
            List<Component> told = new ArrayList<>(7);
            describe(kind, on(kind), told);
            graphics.setTooltipForNextFrame(font, told, Optional.empty(), mouseX, mouseY);
        }
        String dial = choice.dial();
        if (dial != null) {
            String words = Lines.clip(font, dial, 76);
            // The dial text is centred across the window's width.
            graphics.text(font, words, (WIDTH - font.width(words)) / 2, TOP + LIST_HIGH + 7, theme.accent(), false);
        }
        // Notes start below the dial row when there is one.
        int y = TOP + LIST_HIGH + 2 + (dial == null ? 0 : DIAL_ROW);
        int lines = 0;
        // One counter caps problem and note lines together at NOTE_LINES, with problem lines
        // first: a two-line problem leaves room for three note lines.
        if (!problem().isEmpty()) {
            for (String line : Lines.wrap(font, problem(), 184)) {
                if (lines++ < NOTE_LINES) {
                    graphics.text(font, line, 8, y + (lines - 1) * 10, theme.warn(), false);
                }
            }
        }
        for (String note : choice.notes()) {
            for (String line : Lines.wrap(font, note, 184)) {
                if (lines++ < NOTE_LINES) {
                    graphics.text(font, line, 8, y + (lines - 1) * 10, theme.faint(), false);
                }
            }
        }
    }
}
