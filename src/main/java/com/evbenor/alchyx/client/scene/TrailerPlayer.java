package com.evbenor.alchyx.client.scene;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.ClientInput;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderBlockScreenEffectEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.jspecify.annotations.Nullable;

/**
 * Plays a {@link Trailer}: a marker entity is the {@link CameraShots#watch watched} camera, the
 * player's input is parked, and the player's own body, the hand and the block overlay are hidden
 * while it runs.
 */
public final class TrailerPlayer {

    public static final Identifier SHOT = Identifier.fromNamespaceAndPath("alchyx", "trailer");
    public static final Identifier LAYER = Identifier.fromNamespaceAndPath("alchyx", "trailer");

    /** Client ticks without a level, player or camera before the trailer stops quietly. */
    private static final int TIMEOUT = 200;
    /** Ticks to keep re-anchoring the origin to the player after a dimension change. */
    private static final int SETTLE = 15;
    /** Ticks for the cinema letterbox bars to slide in and out. */
    private static final int BARS_IN = 20;
    /** Ticks for a text line to fade in and out over its window. */
    private static final int TEXT_FADE = 12;

    private static @Nullable Trailer trailer;
    private static @Nullable Marker camera;
    private static @Nullable ClientInput savedInput;
    private static Vec3 origin = Vec3.ZERO;
    /** Timeline position in ticks; advances from the frame clock so playback is smooth and steady. */
    private static double time;
    /** Resolved cues in timeline order, and how many have run. */
    private static int cuesRun;
    private static List<Trailer.Cue> cueOrder = List.of();
    /** Wall time of the last frame, and the world's tick count at trailer start, for pacing. */
    private static long lastMillis;
    private static long startGameTime;
    /** Game ticks the timeline withheld waiting for the world (server catch-up), for the warning. */
    private static double waited;
    /** The trailer's own music track, stopped when the trailer ends. */
    private static @Nullable SimpleSoundInstance music;
    private static float yaw;
    private static float pitch;
    private static float roll;
    /** The film's lens zoom this frame, or NaN to leave the player's own zoom alone. */
    private static float fov = Float.NaN;
    /** The player whose input was parked, so stopping hands the saved input back only to them. */
    private static @Nullable LocalPlayer inputOwner;
    private static int reanchor;
    private static int lost;
    /** The dimension the trailer started in. */
    private static @Nullable ResourceKey<Level> home;

    private TrailerPlayer() {
    }

    public static boolean playing() {
        return trailer != null;
    }

    public static boolean play(final Identifier id, final Vec3 at) {
        final Trailer found = Trailers.get(id);
        final Minecraft minecraft = Minecraft.getInstance();
        if (found == null || minecraft.level == null || minecraft.player == null) {
            return false;
        }
        stop();

        final Marker marker = EntityType.MARKER.create(minecraft.level, EntitySpawnReason.LOAD);
        if (marker == null) {
            return false;
        }
        trailer = found;
        camera = marker;
        origin = at;
        time = 0.0;
        cuesRun = 0;
        // Cues are sorted once here so the tick loop can run them with a single index. The sort is
        // stable, so cues with the same tick keep their declared order.
        cueOrder = found.commands().stream().sorted(Comparator.comparingInt(Trailer.Cue::at)).toList();
        lastMillis = Util.getMillis();
        startGameTime = worldTicks(minecraft);
        waited = 0.0;
        // Positions the marker on the first frame of the film before the camera switches to it, so
        // the view never starts at the marker's creation spot.
        place(0.0);

        // swallow the player's controls for the duration
        final LocalPlayer player = minecraft.player;
        // Keeps the player object as well as its input, so stop only hands this input back to the
        // same player.
        savedInput = player.input;
        inputOwner = player;
        player.input = new StillInput();
        reanchor = 0;
        lost = 0;
        home = minecraft.level.dimension();
        found.music().ifPresent(sound -> {
            minecraft.getMusicManager().stopPlaying();
            // Attenuation NONE plays the track at full volume wherever the camera is.
            music = new SimpleSoundInstance(sound, SoundSource.MUSIC, 1.0F, 1.0F, RandomSource.create(),
                    false, 0, SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true);
            minecraft.getSoundManager().play(music);
        });
        // look through the marker in first person
        CameraShots.take(SHOT, CameraType.FIRST_PERSON, null);
        CameraShots.watch(SHOT, marker);
        return true;
    }

    /**
     * Safe to call when nothing plays. Every path that ends the trailer goes through here, which
     * also releases the shot and stops the trailer's own music.
     */
    public static void stop() {
        if (trailer == null) {
            return;
        }
        trailer = null;
        camera = null;
        fov = Float.NaN;
        roll = 0.0F;
        final LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && player.input instanceof StillInput) {
            // restore the owner's own input; a different player object gets fresh keyboard input
            player.input = player == inputOwner && savedInput != null
                    ? savedInput
                    : new KeyboardInput(Minecraft.getInstance().options);
        }
        savedInput = null;
        inputOwner = null;
        CameraShots.release(SHOT);
        if (music != null) {
            Minecraft.getInstance().getSoundManager().stop(music);
            music = null;
        }
    }

    /** Moves the marker to the film's position and look at timeline position {@code at}, and sets
     * the shot's roll and field of view. */
    private static void place(final double at) {
        final Trailer playing = trailer;
        final Marker marker = camera;
        if (playing == null || marker == null) {
            return;
        }
        // Walks the shots to find the one containing at. For shots of 40 and 60 ticks, at 50 lands
        // in the second with start 40, giving raw (50 - 40) / 60, about 0.17.
        int start = 0;
        Trailer.Shot shot = playing.shots().getLast();
        for (final Trailer.Shot s : playing.shots()) {
            if (at < start + s.ticks()) {
                shot = s;
                break;
            }
            start += s.ticks();
        }
        // Past the end, the last shot is held on its final frame: start is moved so raw clamps to
        // 1.
        if (at >= playing.length()) {
            start = playing.length() - shot.ticks();
        }
        final float raw = (float) Mth.clamp((at - start) / shot.ticks(), 0.0, 1.0);
        final float k = shot.eased(raw);
        final Vec3 position = origin.add(shot.position(k));
        final Vec3 target = shot.target(k);
        Vec3 look;
        if (target != null) {
            look = origin.add(target).subtract(position);
        } else {
            // Looks 0.01 ahead along the path in eased time. At k = 1 the ahead sample equals the
            // current point, which triggers the fallback below.
            look = origin.add(shot.position(Math.min(1.0F, k + 0.01F))).subtract(position);
            if (look.lengthSqr() < 1.0E-6) {
                // at the end of the path: look along the direction from the previous sample
                look = origin.add(shot.position(k))
                        .subtract(origin.add(shot.position(Math.max(0.0F, k - 0.01F))));
            }
        }
        // On a stationary path the look vector is near zero, and yaw and pitch keep the previous
        // frame's values.
        if (look.lengthSqr() > 1.0E-6) {
            // The factor is degrees per radian. Subtracting 90 turns the angle from +x into
            // Minecraft yaw, where 0 faces +z; pitch is negated because looking up is negative
            // pitch.
            yaw = (float) (Mth.atan2(look.z, look.x) * 57.2957763671875) - 90.0F;
            pitch = (float) -(Mth.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z))
                    * 57.2957763671875);
        }
        roll = Trailer.Shot.span(shot.roll(), k, 0.0F);
        // NaN means the shot declares no zoom, and onFov then leaves the player's own field of
        // view alone.
        fov = Trailer.Shot.span(shot.fov(), k, Float.NaN);
        marker.snapTo(position.x, position.y, position.z, yaw, pitch);
        // Setting the old position equal to the new one keeps render interpolation from blending
        // in the marker's previous place.
        marker.setOldPosAndRot();
    }

    /** Fade-to-black weight at timeline position {@code at} (0 = clear, 1 past the end), from the
     * current shot's fade-in at its start and fade-out at its end. */
    private static float fadeAt(final double at) {
        final Trailer playing = trailer;
        if (playing == null) {
            return 0.0F;
        }
        // With a fadeIn of 10, five ticks into the shot dark is 1 - 5/10 = 0.5. If fade-in and
        // fade-out overlap, the darker of the two wins.
        int start = 0;
        for (final Trailer.Shot s : playing.shots()) {
            if (at < start + s.ticks()) {
                final double in = at - start;
                final double out = start + s.ticks() - at;
                float dark = 0.0F;
                if (s.fadeIn() > 0 && in < s.fadeIn()) {
                    dark = Math.max(dark, 1.0F - (float) (in / s.fadeIn()));
                }
                if (s.fadeOut() > 0 && out < s.fadeOut()) {
                    dark = Math.max(dark, 1.0F - (float) (out / s.fadeOut()));
                }
                return dark;
            }
            start += s.ticks();
        }
        // Past every shot the screen is fully black.
        return 1.0F;
    }

    /** How fast the timeline runs so the world can keep up: full speed until the timeline leads the
     * world by more than four game ticks, then slowing linearly down to a tenth. */
    private static double pace(final Minecraft minecraft) {
        if (minecraft.level == null) {
            return 1.0;
        }
        final double lead = time - (worldTicks(minecraft) - startGameTime);
        if (lead <= 4.0) {
            return 1.0;
        }
        // A lead of 12 ticks gives 1 - 8/16 = 0.5. From a lead of about 18.4 ticks the floor of
        // 0.1 holds.
        return Math.max(0.1, 1.0 - (lead - 4.0) / 16.0);
    }

    /** The world's clock: the integrated server's tick count in singleplayer, otherwise the client
     * level's game time. */
    private static long worldTicks(final Minecraft minecraft) {
        final IntegratedServer server = minecraft.getSingleplayerServer();
        if (server != null) {
            return server.getTickCount();
        }
        return minecraft.level == null ? 0L : minecraft.level.getGameTime();
    }

    public static void onRenderFrame(final RenderFrameEvent.Pre event) {
        if (trailer == null) {
            return;
        }
        final Minecraft minecraft = Minecraft.getInstance();
        final long now = Util.getMillis();
        if (!minecraft.isPaused() && CameraShots.topIs(SHOT)) {
            // Wall time converted to ticks at 50 ms each and capped at 250 ms, so a stalled frame
            // advances the timeline by at most 5 ticks.
            final double real = Math.min(250L, now - lastMillis) / 50.0;
            final double step = real * pace(minecraft);
            time += step;
            // Whatever the pace held back is counted toward the end-of-trailer warning.
            waited += real - step;
        }
        // Updated even while paused or while another shot is on top, so resuming does not jump by
        // the paused time.
        lastMillis = now;
        place(time);
    }

    public static void onClientTick(final ClientTickEvent.Post event) {
        final Trailer playing = trailer;
        if (playing == null) {
            return;
        }
        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null || camera == null) {
            // a dimension change (or death) can leave the level or player missing for a while
            if (++lost > TIMEOUT) {
                stop();
            }
            return;
        }
        lost = 0;
        // The marker is bound to the level it was created in, so after travel it is replaced by a
        // marker in the new level.
        if (camera.level() != minecraft.level) {
            // the player travelled: the old marker belongs to the old level
            final Marker moved = EntityType.MARKER.create(minecraft.level, EntitySpawnReason.LOAD);
            if (moved == null) {
                stop();
                return;
            }
            camera = moved;
            reanchor = SETTLE; // re-anchor the origin to the player for the next ticks
        }
        // Something may have replaced the player's input since the last tick, so the parked input
        // is reinstated every tick.
        if (!(minecraft.player.input instanceof StillInput)) {
            minecraft.player.input = new StillInput();
        }
        // keep the background music silent while the trailer's own track plays
        if (music != null) {
            minecraft.getMusicManager().stopPlaying();
        }
        // re-take the shot if it was released meanwhile
        if (!CameraShots.active(SHOT)) {
            CameraShots.take(SHOT, CameraType.FIRST_PERSON, null);
        }
        if (minecraft.getCameraEntity() != camera && CameraShots.topIs(SHOT)) {
            CameraShots.watch(SHOT, camera);
        }
        if (reanchor > 0) {
            reanchor--;
            // The origin is reset to the player's block on each of the SETTLE ticks, following the
            // player while its position settles after the change.
            origin = Vec3.atLowerCornerOf(minecraft.player.blockPosition());
            if (minecraft.level.dimension() == home) {
                // back in the starting dimension the trailer's stand offset applies again;
                // other dimensions begin at the player's block itself
                origin = origin.subtract(playing.stand());
            }
        }

        // cues run in timeline order once the timeline passes them
        final List<Trailer.Cue> cues = cueOrder;
        // Each cue runs once; cuesRun only grows, and several cues can run in the same tick.
        while (cuesRun < cues.size() && cues.get(cuesRun).at() <= time) {
            String command = cues.get(cuesRun++).command().trim();
            // A leading slash is stripped because sendCommand takes the command without one. Blank
            // cues are skipped.
            if (command.startsWith("/")) {
                command = command.substring(1);
            }
            if (!command.isEmpty()) {
                minecraft.player.connection.sendCommand(command);
            }
        }

        // Ending only while this shot is on top; time does not advance otherwise anyway.
        if (time >= playing.length() && CameraShots.topIs(SHOT)) {
            // Warns only when the world held the camera back by at least 20 ticks, that is one
            // second.
            if (waited >= 20.0) {
                minecraft.gui.getChat().addClientSystemMessage(Component.literal("Trailer: the camera waited "
                        + Math.round(waited / 20.0) + " s for the world (the server ran behind)"));
            }
            stop();
            return;
        }
        // a dip to black at shot edges with declared fade-ins/outs
        final float dark = fadeAt(time);
        if (dark > 0.0F) {
            ScreenFade.show(dark, 0);
        }
    }

    public static void onCameraAngles(final ViewportEvent.ComputeCameraAngles event) {
        if (trailer == null || !CameraShots.topIs(SHOT)) {
            return;
        }
        event.setYaw(yaw);
        event.setPitch(pitch);
        event.setRoll(roll); // the shot's declared tilt
    }

    public static void onFov(final ViewportEvent.ComputeFov event) {
        if (trailer != null && !Float.isNaN(fov) && CameraShots.topIs(SHOT)) {
            event.setFOV(fov); // the lens zoom the shot declares
        }
    }

    public static void onRenderLiving(final RenderLivingEvent.Pre<?, ?, ?> event) {
        if (trailer == null) {
            return;
        }
        if (!(event.getRenderState() instanceof AvatarRenderState avatar)) {
            return;
        }
        final LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && avatar.id == player.getId()) {
            // no body, no shadow, no nameplate in the film
            event.setCanceled(true);
        }
    }

    public static void onBlockOverlay(final RenderBlockScreenEffectEvent event) {
        if (trailer != null) {
            event.setCanceled(true); // no in-wall overlay from the player's own position
        }
    }

    public static void onRenderHand(final RenderHandEvent event) {
        if (trailer != null) {
            event.setCanceled(true); // the hand never wanders into the take
        }
    }

    public static void onRegisterLayers(final RegisterGuiLayersEvent event) {
        event.registerAboveAll(LAYER, TrailerPlayer::draw);
        // keep the layer visible during scripted scenes
        CameraShots.keepDuringScenes(LAYER);
    }

    /** Paints the cinema chrome: letterbox bars easing in and back out at the ends of the timeline,
     * and text overlays fading over their time spans. Positions are fractions of the screen size. */
    private static void draw(final GuiGraphicsExtractor graphics, final DeltaTracker delta) {
        final Trailer playing = trailer;
        if (playing == null) {
            return;
        }
        final int w = graphics.guiWidth();
        final int h = graphics.guiHeight();
        if (playing.letterbox()) {
            // Bars grow over the first BARS_IN ticks and shrink over the last ones. At full size
            // each bar is 11% of the height, for example 26 pixels of a 240-pixel screen.
            final double end = playing.length() - time;
            float k = (float) Mth.clamp(Math.min(time, end) / BARS_IN, 0.0, 1.0);
            k = k * k * (3.0F - 2.0F * k); // smoothstep both ways
            final int bar = Math.round(h * 0.11F * k);
            if (bar > 0) {
                graphics.fill(0, 0, w, bar, 0xFF000000);
                graphics.fill(0, h - bar, w, h, 0xFF000000);
            }
        }
        final Font font = Minecraft.getInstance().font;
        for (final Trailer.Text text : playing.texts()) {
            final double in = time - text.at();
            final double out = text.at() + text.ticks() - time;
            // Outside its window a line is not drawn. Inside, it fades over TEXT_FADE ticks at
            // both ends.
            if (in < 0.0 || out < 0.0) {
                continue;
            }
            final float alpha = (float) Mth.clamp(Math.min(in, out) / TEXT_FADE, 0.0, 1.0);
            if (alpha < 0.03F) {
                continue;
            }
            final int argb = Math.max(5, Math.round(alpha * 255.0F)) << 24 | text.rgb();
            // The text is tried as a translation key and shown as written when no translation
            // exists.
            final Component line = Component.translatableWithFallback(text.text(), text.text());
            final float scale;
            final float y;
            // Any style other than subtitle or caption is drawn as a title.
            switch (text.style()) {
                case "subtitle" -> {
                    scale = 1.5F;
                    y = h * 0.55F;
                }
                case "caption" -> {
                    scale = 1.0F;
                    y = h * 0.84F;
                }
                default -> { // title
                    scale = 3.0F;
                    y = h * 0.40F;
                }
            }
            graphics.pose().pushMatrix();
            graphics.pose().translate(w / 2.0F, y);
            graphics.pose().scale(scale, scale);
            // Offset by half a line so the text is centred vertically on y.
            graphics.centeredText(font, line, 0, -font.lineHeight / 2, argb);
            graphics.pose().popMatrix();
        }
    }

    private static final SuggestionProvider<CommandSourceStack> IDS = (c, b) ->
            SharedSuggestionProvider.suggest(
                    Trailers.all().keySet().stream().map(Identifier::toString), b);

    public static void onRegisterCommands(final RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("trailer")
                .then(Commands.literal("play")
                        .then(Commands.argument("id", StringArgumentType.greedyString())
                                .suggests(IDS)
                                .executes(c -> {
                                    final LocalPlayer player = Minecraft.getInstance().player;
                                    if (player == null) {
                                        return 0;
                                    }
                                    // the trailer's stand lands on the player's block
                                    final Vec3 at = Vec3.atLowerCornerOf(player.blockPosition());
                                    final Identifier id = Identifier.tryParse(
                                            StringArgumentType.getString(c, "id").trim());
                                    final Trailer wanted = id == null ? null : Trailers.get(id);
                                    // Subtracting the stand puts the trailer's stand on the
                                    // player's block. An unknown id keeps the plain block, and
                                    // start then reports the failure.
                                    return start(c, wanted == null ? at : at.subtract(wanted.stand()));
                                })))
                .then(Commands.literal("at")
                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                .then(Commands.argument("y", IntegerArgumentType.integer())
                                        .then(Commands.argument("z", IntegerArgumentType.integer())
                                                .then(Commands.argument("id", StringArgumentType.greedyString())
                                                        .suggests(IDS)
                                                        .executes(c -> start(c, new Vec3(
                                                                IntegerArgumentType.getInteger(c, "x"),
                                                                IntegerArgumentType.getInteger(c, "y"),
                                                                IntegerArgumentType.getInteger(c, "z")))))))))
                .then(Commands.literal("stop")
                        .executes(c -> {
                            stop();
                            return 1;
                        }))
                .then(Commands.literal("list")
                        .executes(c -> {
                            final List<String> ids = Trailers.all().keySet().stream()
                                    .map(Identifier::toString).sorted().toList();
                            c.getSource().sendSuccess(() -> Component.translatable(
                                    "commands.alchyx.trailer.list", ids.size(), String.join(", ", ids)), false);
                            // The command result is the number of trailers listed.
                            return ids.size();
                        })));
    }

    private static int start(final CommandContext<CommandSourceStack> context, final Vec3 at) {
        final String raw = StringArgumentType.getString(context, "id").trim();
        final Identifier id = Identifier.tryParse(raw);
        if (id == null || !play(id, at)) {
            context.getSource().sendFailure(Component.translatable(
                    "commands.alchyx.trailer.unknown", raw));
            return 0;
        }
        final Trailer playing = trailer;
        // Whole seconds, rounded down: 130 ticks reports 6.
        final int seconds = playing == null ? 0 : playing.length() / 20;
        context.getSource().sendSuccess(() -> Component.translatable(
                "commands.alchyx.trailer.playing", raw, seconds), false);
        return 1;
    }

    /** The parked input: movement and actions read as nothing while the trailer runs. */
    private static final class StillInput extends ClientInput {

        /**
         * Runs every tick, clearing keys and movement so nothing the player presses reaches the
         * game.
         */
        @Override
        public void tick() {
            this.keyPresses = Input.EMPTY;
            this.moveVector = Vec2.ZERO;
        }
    }
}
