package com.evbenor.alchyx.client.scene;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jspecify.annotations.Nullable;

/**
 * Camera shots for scenes: a perspective, an optional watched entity and an optional camera
 * distance.
 *
 * <p>Shots are independent holds keyed by id and stacked, newest on top. While any shot is held
 * (or a {@link SceneWalk} is active), the GUI is hidden except for the kept layers.
 */
public final class CameraShots {
  private CameraShots() {}

  /** Maps the live vanilla camera distance to the one actually rendered — applied to every frame. */
  @FunctionalInterface
  public interface Distance {
    float apply(float vanillaDistance);
  }

  private record Shot(CameraType type, @Nullable Entity watch, @Nullable Distance distance) {}

  /** Insertion-ordered; the last entry is the shot on screen. */
  private static final Map<Identifier, Shot> SHOTS = new LinkedHashMap<>();

  /** The camera type to return to once the last shot is released, taken when the first is taken. */
  private static @Nullable CameraType before;

  /** Whether a watched entity currently holds the camera. */
  private static boolean watching;

  /**
   * Cuts to {@code (type, distance)} keyed by {@code id}, remembering the camera in use when no shot
   * was held.
   *
   * <p>Re-taking an id replaces its shot and moves it to the top, keeping the entity it watched. A
   * fresh id begins with no watch; only {@link #watch} can hand a shot one.
   */
  public static void take(Identifier id, CameraType type, @Nullable Distance distance) {
    // Removing first and re-putting moves a re-taken id to the end of the insertion order, which
    // makes it the top.
    Shot old = SHOTS.remove(id);
    // The camera type is remembered only when nothing was held and the id is new. Re-taking the
    // sole held shot therefore keeps the original camera type instead of capturing the shot's own.
    if (SHOTS.isEmpty() && old == null) {
      before = Minecraft.getInstance().options.getCameraType();
    }
    SHOTS.put(id, new Shot(type, old == null ? null : old.watch(), distance));
    apply();
  }

  /** Points the held shot {@code id} at {@code entity}, or back at the player when null. Does nothing if {@code id} is not held. */
  public static void watch(Identifier id, @Nullable Entity entity) {
    Shot shot = SHOTS.get(id);
    if (shot == null) {
      return;
    }
    SHOTS.put(id, new Shot(shot.type(), entity, shot.distance()));
    apply();
  }

  /**
   * Lifts {@code id}; the shot beneath shows again, and with none left the previous camera type
   * returns.
   */
  public static void release(Identifier id) {
    if (SHOTS.remove(id) == null) {
      return;
    }
    if (SHOTS.isEmpty()) {
      Minecraft minecraft = Minecraft.getInstance();
      if (before != null) {
        // The watched entity is dropped too; any remaining shot is not re-applied because none is
        // left.
        minecraft.options.setCameraType(before);
      }
      before = null;
      backToPlayer(minecraft);
    } else {
      apply();
    }
  }

  /** Whether {@code id} is currently held. */
  public static boolean active(Identifier id) {
    return SHOTS.containsKey(id);
  }

  /** Whether {@code id} is the shot on screen. */
  public static boolean topIs(Identifier id) {
    // Last key in insertion order is the top. With no shots, last stays null and the result is
    // false.
    Identifier last = null;
    for (Identifier key : SHOTS.keySet()) {
      last = key;
    }
    return id.equals(last);
  }

  /** Whether any shot is held. */
  public static boolean any() {
    return !SHOTS.isEmpty();
  }

  private static @Nullable Shot top() {
    Shot last = null;
    for (Shot shot : SHOTS.values()) {
      last = shot;
    }
    return last;
  }

  /** Cuts the camera to the top shot — its perspective mode and whatever it watches. */
  private static void apply() {
    Shot shot = top();
    if (shot == null) {
      return;
    }
    Minecraft minecraft = Minecraft.getInstance();
    // apply runs every tick, so a perspective the player changes by hand is switched back while a
    // shot is held.
    if (minecraft.options.getCameraType() != shot.type()) {
      minecraft.options.setCameraType(shot.type());
    }
    Entity watch = shot.watch();
    // A removed entity falls back to the player but stays in the shot. apply keeps checking each
    // tick.
    if (watch == null || watch.isRemoved()) {
      backToPlayer(minecraft);
      return;
    }
    if (minecraft.getCameraEntity() != watch) {
      minecraft.setCameraEntity(watch);
    }
    watching = true;
  }

  /** Returns the camera to the player, only if a watched entity held it. */
  private static void backToPlayer(Minecraft minecraft) {
    // The camera entity is reset only if this class set it, so a camera set by anything else is
    // left alone.
    if (!watching) {
      return;
    }
    watching = false;
    if (minecraft.player != null) {
      minecraft.setCameraEntity(minecraft.player);
    }
  }

  /** Re-applies the top shot each tick, or drops every shot once the player or level is gone. */
  public static void onClientTick(ClientTickEvent.Post event) {
    if (SHOTS.isEmpty()) {
      return;
    }
    Minecraft minecraft = Minecraft.getInstance();
    // With no player or level there is nothing to return the camera to. Shots are dropped and only
    // the camera type is restored.
    if (minecraft.player == null || minecraft.level == null) {
      SHOTS.clear();
      watching = false;
      if (before != null) {
        minecraft.options.setCameraType(before);
      }
      before = null;
    } else {
      apply();
    }
  }

  /** The GUI layers that stay visible during a scene. */
  private static final Set<Identifier> KEPT =
      new HashSet<>(
          Set.of(
              VanillaGuiLayers.TITLE,
              VanillaGuiLayers.SUBTITLE_OVERLAY,
              VanillaGuiLayers.CAMERA_OVERLAYS,
              Identifier.fromNamespaceAndPath("alchyx", "scene_fade")));

  /** Marks {@code layer} as a GUI layer that stays visible during a scene. */
  public static void keepDuringScenes(Identifier layer) {
    KEPT.add(layer);
  }

  /** Whether a scene is running: a shot is held or a {@link SceneWalk} is active. */
  public static boolean cutscene() {
    return !SHOTS.isEmpty() || SceneWalk.active();
  }

  /** Hides every GUI layer that is not kept while a scene runs. */
  public static void onRenderLayer(RenderGuiLayerEvent.Pre event) {
    if (!cutscene() || KEPT.contains(event.getName())) {
      return;
    }
    // The chat stays visible while the chat screen is open.
    if (event.getName().equals(VanillaGuiLayers.CHAT)
        && Minecraft.getInstance().screen instanceof ChatScreen) {
      return;
    }
    event.setCanceled(true);
  }

  /** Maps the vanilla third-person distance through the top shot's {@link Distance}, if it has one. */
  public static void onCameraDistance(CalculateDetachedCameraDistanceEvent event) {
    Shot shot = top();
    if (shot != null && shot.distance() != null) {
      // The live vanilla distance goes through the function on every call, so a shot can scale it
      // rather than fix it.
      event.setDistance(shot.distance().apply(event.getDistance()));
    }
  }
}
