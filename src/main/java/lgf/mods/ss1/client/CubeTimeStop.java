package lgf.mods.ss1.client;

import lgf.mods.core.net.ModState;
import lgf.mods.ss1.mixin.GameRendererAccessor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * The client end of the time-stop. The server sends the event over {@link ModState}
 * (key {@link #KEY}); every client reads it and rebuilds the timeline locally:
 * <ul>
 *   <li>{@link #millis} / {@link #scale} - the ramp: the speed of time falls linearly from 100% to 0%
 *       over the slow-down the server announced, then stands while frozen.</li>
 *   <li>{@link #millis} is the client's clock with the lost time taken out; it stands still
 *       while the world does.</li>
 *   <li>{@link #filter} - the view desaturates as the ramp goes (six steps of post effects),
 *       switches to its own effect while frozen, and fades colour back on resume.</li>
 *   <li>the sounds: the stop (started {@link #STOP_LEAD_MS} before the freeze) and the resume.</li>
 * </ul>
 */
public final class CubeTimeStop {

    /** {@link ModState} key. */
    public static final String KEY = "cube.time";

    /**
     * Converts the server's tick counts into milliseconds, at 20 ticks per second.
     */
    private static final long TICK_MS = 50L;

    /** The desaturation at which the filter stands while it is frozen. */
    private static final float FULL_DESATURATION = 0.85F;

    /** The number of steps in the filter ramp. */
    private static final int STEPS = 6;

    /** How long the colour takes to come back once the event is over. */
    private static final long RESUME_FADE_MS = 500L;

    /**
     * How long after the stop sound's lead point the sound is still played; a client
     * that learns of the event later skips it.
     */
    private static final long FRESH_MS = 500L;

    /** The phase of the time-stop, from the client's point of view. */
    public enum Phase {
        /** Time flows as usual. */
        NORMAL,
        /** The ramp is running down to zero. */
        SLOW,
        /** The world stands still. */
        FROZEN
    }

    private static final Identifier STOP_SOUND =
            Identifier.fromNamespaceAndPath("lgf-ss1", "cube.time_stop");
    private static final Identifier RESUME_SOUND =
            Identifier.fromNamespaceAndPath("lgf-ss1", "cube.time_resume");

    /** How long before the end of the slow-down - the freeze - the stop's sound begins. */
    private static final long STOP_LEAD_MS = 1900L;

    /**
     * One time-stop's geometry, from the client's point of view: the slow-down ramp and
     * the freeze. A negative start means that milestone has not arrived yet.
     */
    private record Event(long slowStart, long slowLength, long frozenStart, long frozenLength) {

        /** How much client time this event has eaten by the moment {@code now}. */
        long lost(long now) {
            long lost = 0L;
            // During the ramp the speed falls linearly from 1 to 0, so the time lost is
            // the integral t * t / (2 * slowLength); past the ramp everything is lost.
            if (slowStart >= 0L) {
                // The ramp is measured only up to the freeze, so the frozen span added below is
                // not counted twice.
                long end = frozenStart >= 0L ? Math.min(now, frozenStart) : now;
                long t = Math.max(0L, end - slowStart);
                // At t equal to slowLength both branches give slowLength / 2, so the loss is
                // continuous. With slowLength 2000, t 1000 loses 250 ms and t 3000 loses 2000 ms;
                // integer division drops fractions.
                lost += t <= slowLength ? t * t / (2L * slowLength) : t - slowLength / 2L;
            }
            // From the freeze on, all the time spent standing is eaten from the timeline.
            if (frozenStart >= 0L) {
                lost += Math.max(0L, now - frozenStart);
            }
            return lost;
        }

        /** The speed of the world's course by the moment {@code now}: 1 - normal, 0 - the freeze. */
        float scale(long now) {
            // The freeze is checked first, so a freeze milestone without a slow one still stops
            // time.
            if (frozenStart >= 0L && now >= frozenStart) {
                return 0.0F;
            }
            // This must stay ahead of the division below, because an unset slow milestone carries
            // slowLength 0.
            if (slowStart < 0L) {
                return 1.0F;
            }
            // The clamp holds the speed at 0 once the ramp has ended but no freeze milestone has
            // arrived yet.
            return Mth.clamp(1.0F - (float) (now - slowStart) / slowLength, 0.0F, 1.0F);
        }

        /** Whether the world stands still by the moment {@code now}. */
        boolean frozen(long now) {
            return frozenStart >= 0L && now >= frozenStart;
        }
    }

    /**
     * The client's time: what it has eaten so far, the current {@code event} (absent while it is
     * running normally), and when the last resume happened ({@code fadeFrom} is the desaturation
     * the filter had at that moment, faded out from there).
     * Immutable and replaced wholesale: the render thread reads {@link #millis} and {@link #scale} while
     * {@link #tick} may replace it on the tick.
     */
    private record Clock(long lostBefore, Event event, long resumedAt, float fadeFrom) {
    }

    /**
     * The start state has nothing lost and no event. resumedAt 0 puts the fade long past, so the
     * desaturation is 0.
     */
    private static volatile Clock clock = new Clock(0L, null, 0L, 0.0F);
    /** The {@link Event#slowStart} of the event whose stop's sound has already been handled. */
    private static long stopPlayedFor = Long.MIN_VALUE;
    private static volatile String received = "";
    /**
     * Only the tick reads or writes this. It starts equal to received, so nothing is applied
     * before the first message.
     */
    private static String applied = "";
    private static Identifier posted;

    private CubeTimeStop() {
    }

    /** Subscribes to the time-stop from the server and to the client tick. */
    public static void init() {
        ModState.listen(KEY, message -> received = message);
        ClientTickEvents.START_CLIENT_TICK.register(CubeTimeStop::tick);
    }

    /**
     * The client's current millisecond with the time eaten by time-stops taken out; it
     * stands still while the world does.
     */
    public static long millis() {
        long now = System.currentTimeMillis();
        Clock c = clock;
        return now - c.lostBefore - (c.event == null ? 0L : c.event.lost(now));
    }

    /** How fast the world runs now: 1 is normal, 0 - the freeze. */
    public static float scale() {
        Event event = clock.event;
        return event == null ? 1.0F : event.scale(System.currentTimeMillis());
    }

    /** In what phase the world now is - from the client's point of view. */
    public static Phase phase() {
        Event event = clock.event;
        if (event == null) {
            return Phase.NORMAL;
        }
        return event.frozen(System.currentTimeMillis()) ? Phase.FROZEN : Phase.SLOW;
    }

    /** Whether the world is standing still now. */
    public static boolean frozen() {
        return phase() == Phase.FROZEN;
    }

    /** The progress of the slow-down: 0 - the world runs at full pace, 1 - it is standing still. */
    public static float slowProgress() {
        return 1.0F - scale();
    }

    private static void tick(Minecraft minecraft) {
        // The volatile field is read once, and apply runs only when the message differs from the
        // last one applied.
        String value = received;
        if (!value.equals(applied)) {
            applied = value;
            apply(minecraft, value);
        }
        stopSound(minecraft);
        filter(minecraft);
    }

    /**
     * The time-stop's sound: handled once per event when {@link #STOP_LEAD_MS} before the end of
     * the slow-down is reached, and played only if that point was at most {@link #FRESH_MS} ago;
     * an event learned of later gets no stop sound.
     */
    private static void stopSound(Minecraft minecraft) {
        Event event = clock.event;
        // Handling is keyed by slowStart, so a new event plays again. An event with no slow
        // milestone gets no stop sound.
        if (event == null || event.slowStart < 0L || event.slowStart == stopPlayedFor) {
            return;
        }
        long now = System.currentTimeMillis();
        long freezeAt = event.slowStart + event.slowLength;
        if (now < freezeAt - STOP_LEAD_MS) {
            return; // too early yet
        }
        // The event is marked as handled before the freshness check, so a stale event is skipped
        // for good instead of playing on a later tick.
        stopPlayedFor = event.slowStart;
        // With slowLength 3000 the sound may start only from 1100 to 1600 ms after slowStart.
        if (now <= freezeAt - STOP_LEAD_MS + FRESH_MS) {
            play(minecraft, STOP_SOUND);
        }
    }

    /**
     * Parses the server's message into the client's timeline. Phases are milestones, not
     * a sequence: every message sets one milestone, leaving the rest as they are; once a
     * milestone is set, a repeat of its message is ignored. An empty message ends the event.
     */
    private static void apply(Minecraft minecraft, String value) {
        long now = System.currentTimeMillis();
        Clock c = clock;
        if (value.isEmpty()) {
            // Resume: time flows again; the time the event ate stays out of the timeline.
            // The colour comes back over RESUME_FADE_MS; the resume sound plays only
            // if the world was frozen.
            if (c.event == null) {
                return;
            }
            // This is read before the clock is replaced, because the new clock has no event.
            boolean wasFrozen = c.event.frozen(now);
            // The eaten time moves into lostBefore, so millis() does not jump at the resume.
            // fadeFrom is read from the old clock while its event is still present.
            clock = new Clock(c.lostBefore + c.event.lost(now), null, now,
                    desaturation(c, now));
            if (wasFrozen) {
                play(minecraft, RESUME_SOUND);
            }
            return;
        }
        // "phase:startGameTime:lengthTicks".
        String[] parts = value.split(":");
        if (parts.length < 3) {
            return;
        }
        long start;
        long length;
        try {
            start = Long.parseLong(parts[1].trim());
            // Lengths arrive in ticks and are at least one tick, so a set slowLength is never zero
            // and the ramp division in scale cannot divide by zero.
            length = Math.max(1L, Long.parseLong(parts[2].trim())) * TICK_MS;
        } catch (NumberFormatException exception) {
            return;
        }
        long gameTime = minecraft.level != null ? minecraft.level.getGameTime() : start;
        // How far the phase had already run when the message arrived, clamped to its length.
        long age = Math.clamp((gameTime - start) * TICK_MS, 0L, length);
        // With no current event the milestones start unset at -1.
        Event event = c.event != null ? c.event : new Event(-1L, 0L, -1L, 0L);
        switch (parts[0].trim()) {
            case "slow" -> {
                if (event.slowStart >= 0L) {
                    return; // already set
                }
                // Backdate the start by how far the phase has already run.
                event = new Event(now - age, length, event.frozenStart, event.frozenLength);
            }
            case "frozen" -> {
                if (event.frozenStart >= 0L) {
                    return; // already set
                }
                // Backdate the start by how far the phase has already run.
                event = new Event(event.slowStart, event.slowLength, now - age, length);
            }
            default -> {
                return;
            }
        }
        // The resume fade state is carried over unchanged.
        clock = new Clock(c.lostBefore, event, c.resumedAt, c.fadeFrom);
    }

    /** Plays a non-positional sound on this client only. */
    private static void play(Minecraft minecraft, Identifier sound) {
        if (minecraft.level == null) {
            return;
        }
        minecraft.getSoundManager().play(new SimpleSoundInstance(sound, SoundSource.MASTER,
                1.0F, 1.0F, SoundInstance.createUnseededRandom(), false, 0,
                SoundInstance.Attenuation.NONE, 0.0D, 0.0D, 0.0D, true));
    }

    /**
     * How much the view is desaturated by the moment {@code now}: during the slow-down - as much
     * as the ramp has got through, while it is frozen - {@link #FULL_DESATURATION}. After the
     * resume - fading from the value the filter had at the resume to zero.
     */
    private static float desaturation(Clock c, long now) {
        if (c.event != null) {
            return c.event.frozen(now) ? FULL_DESATURATION : FULL_DESATURATION * (1.0F - c.event.scale(now));
        }
        long since = now - c.resumedAt;
        // With fadeFrom 0.85, at 250 ms since the resume this gives 0.425.
        return since >= RESUME_FADE_MS ? 0.0F : c.fadeFrom * (1.0F - (float) since / RESUME_FADE_MS);
    }

    /**
     * Desaturates the view with post effects: {@link #STEPS} steps following the desaturation,
     * and a separate effect while frozen. Only its own effect is ever cleared.
     */
    private static void filter(Minecraft minecraft) {
        GameRenderer renderer = minecraft.gameRenderer;
        if (renderer == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Clock c = clock;
        Identifier wanted = null;
        // Without a level nothing is wanted, so our effect is cleared.
        if (minecraft.level != null) {
            if (c.event != null && c.event.frozen(now)) {
                wanted = effect("time_stop_frozen");
            } else {
                // The step is round((1 - scale) * STEPS), so a scale of 0.5 gives step 3.
                int step = Math.round(desaturation(c, now) / FULL_DESATURATION * STEPS);
                if (step > 0) {
                    wanted = effect("time_stop_" + Math.min(STEPS, step));
                }
            }
        }
        Identifier current = renderer.currentPostEffect();
        // Our effect may only be cleared while it is still the current one: another effect
        // set over it in the meantime must not be wiped out.
        if (wanted == null) {
            if (posted != null && posted.equals(current)) {
                renderer.clearPostEffect();
            }
            posted = null;
            return;
        }
        // The effect is set only when it changes, not on every tick.
        if (!wanted.equals(current)) {
            ((GameRendererAccessor) renderer).lgfSs1$setPostEffect(wanted);
        }
        posted = wanted;
    }

    private static Identifier effect(String name) {
        return Identifier.fromNamespaceAndPath("lgf-ss1", name);
    }
}
