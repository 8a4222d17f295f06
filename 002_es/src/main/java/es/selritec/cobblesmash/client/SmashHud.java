/*
 * Draws the 2D overlay for a match each frame from the ClientMatch that SmashClient holds and its
 * StatePayload snapshot. render is the one entry point. It runs the client frame step, gives up
 * when there is no state or the GUI is hidden, and then paints in layers: effects and player tags,
 * the cinema wash, letterbox bars, the hit flash, then either the lobby list or the clock, fighter
 * plates and move list, and last the centre banner. Animations take their progress from tick
 * counters on ClientMatch plus partialTick. Small helpers at the end shear plates, ease motion and
 * shade or mix RGB colours.
 */
package es.selritec.cobblesmash.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import es.selritec.cobblesmash.net.CinemaShots;
import es.selritec.cobblesmash.net.StatePayload;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Everything drawn on the 2D match overlay.
 */
public final class SmashHud {
    /**
     * Static-only holder; it is never instantiated.
     */
    private SmashHud() {}

    // Player accents
    private static final int[] PLAYER_COLORS =
            {0xE8413A, 0x3B82F6, 0xF5C132, 0x3FB950};

    /**
     * Dark backing colours with the alpha in the top byte: PLATE is close to opaque, and
     * PLATE_SOFT is lighter and sits behind the clock and the move rows.
     */
    private static final int PLATE = 0xD0101318;
    private static final int PLATE_SOFT = 0x90101318;
    /**
     * Layout units in unscaled GUI pixels, before panels applies the HUD scale.
     */
    private static final int PANEL_WIDTH = 90;
    private static final int PANEL_GAP = 8;
    private static final int PORTRAIT = 28;

    /**
     * floorMod wraps any seat onto the four accents, negatives included: seat 5 gives index 1 and
     * seat -1 gives index 3.
     */
    public static int playerColor(int seat) {
        return PLAYER_COLORS[Math.floorMod(seat, PLAYER_COLORS.length)];
    }

    /** Uppercased and font-clean — the house look for banners and prompts. */
    public static String word(String key, Object... args) {
        // I18n.get fills the args into the translated text, and Locale.ROOT keeps the uppercasing
        // independent of the player's language rules.
        return SmashFont.clean(I18n.get(key, args).toUpperCase(Locale.ROOT));
    }

    /**
     * Draw order matters here: anything drawn later covers what came before, which is why the
     * banner comes last.
     */
    public static void render(GuiGraphics g, float partialTick) {
        ClientMatch match = SmashClient.match();
        Minecraft mc = Minecraft.getInstance();
        // The frame call comes before the early returns, so it runs on every frame even when there
        // is no match or the GUI is hidden.
        SmashClient.frame(mc);
        if (match == null || match.state == null) return;
        if (mc.options.hideGui) return;

        StatePayload state = match.state;
        int screenWidth = g.guiWidth();
        int screenHeight = g.guiHeight();
        // Time in ticks with the partial tick added, so sine-driven pulses move smoothly between
        // ticks.
        float time = match.age + partialTick;

        // Effects and floating tags only belong to a live match, not to the lobby.
        if (state.phase() != ClientMatch.WAITING) {
            match.fx.render(g, match, screenWidth, screenHeight, partialTick);
            if (SmashClient.config.playerTags)
                tags(g, mc.font, state, screenWidth, screenHeight, partialTick);
        }
        // A negative seat means no cinema is running.
        if (match.cinemaSeat >= 0) cinema(g, match, screenWidth, screenHeight, partialTick);
        if (match.cinematicSeat >= 0) {
            // a ramps from 0 to 1 over the first 5 ticks and b falls to 0 over the last 5, so
            // their minimum is a trapezoid. With life 40 at age 2.5, a is 0.5 and the bars are
            // half of 11% of the height.
            float a = Mth.clamp((match.cinematicAge + partialTick) / 5.0f, 0.0f, 1.0f);
            float b = Mth.clamp((match.cinematicLife - match.cinematicAge - partialTick) / 5.0f,
                    0.0f, 1.0f);
            // At full strength each bar covers 11% of the height, for example 29 px on a 270 px
            // screen.
            int bars = (int) (screenHeight * 0.11f * Math.min(a, b));
            g.fill(0, 0, screenWidth, bars, 0xFF000000);
            g.fill(0, screenHeight - bars, screenWidth, screenHeight, 0xFF000000);
        }
        // Hits flash the whole screen
        if (match.flash > 0.0f) {
            // flash is clamped to 0..1 and scaled to an alpha byte. flashColor is ORed beneath
            // that byte, so it should carry only RGB bits.
            int flashAlpha = (int) (Mth.clamp(match.flash, 0.0f, 1.0f) * 0xFF);
            g.fill(0, 0, screenWidth, screenHeight, (flashAlpha << 24) | match.flashColor);
        }
        if (state.phase() == ClientMatch.WAITING) {
            lobby(g, mc.font, state, screenWidth);
        } else {
            clock(g, state, screenWidth, time);
            // The user setting is clamped to 0.5–2 here, and panels may shrink it further to fit.
            float hudScale = Mth.clamp(SmashClient.config.hudScale, 0.5f, 2.0f);
            panels(g, mc.font, match, screenWidth, screenHeight, hudScale, time, partialTick);
            specials(g, mc.font, match, screenWidth, screenHeight, hudScale);
        }
        banner(g, match, screenWidth, screenHeight, partialTick, time);
    }

    /** Per-kind ARGB tint for the cinema overlay. */
    private static final int[] CINEMA_TINT = {
            0x70FFFFFF, 0x9010103A, 0x80FF6A10, 0x782A6CFF,
            0x703FB04A, 0x783A6CFF, 0xB0200030, 0x68806040
    };

    /**
     * The cinematic wash over one event: a tinted grade, radiating streaks, bars and the
     * move's name, alive for as long as the cinema runs.
     */
    private static void cinema(GuiGraphics g, ClientMatch match,
                               int screenWidth, int screenHeight, float partialTick) {
        // Age in ticks, including the partial tick.
        float age = match.cinemaAge + partialTick;
        // Ease in over ~0.3s, hold, ease out over the last ~0.3s
        float fade = Mth.clamp(age / 6.0f, 0.0f, 1.0f);
        // fade and leave each take 6 ticks. With life 40, age 3 gives fade 0.5, and age 37 gives
        // leave 0.5.
        float leave = Mth.clamp((match.cinemaLife - age) / 6.0f, 0.0f, 1.0f);
        // p is the shared envelope that every layer below multiplies its alpha by.
        float p = Math.min(fade, leave);
        // floorMod makes any kind value select a tint; a kind of 9 reuses the entry at index 1.
        int style = Math.floorMod(match.cinemaKind, CINEMA_TINT.length);
        int tint = CINEMA_TINT[style];
        // Takes the tint's own alpha byte and scales it by the envelope.
        int baseAlpha = (int) (((tint >>> 24) & 0xFF) * p);

        // Gradient from the full tint at the top to a weaker one at the bottom
        g.fillGradient(0, 0, screenWidth, screenHeight,
                (baseAlpha << 24) | (tint & 0xFFFFFF), ((int) (baseAlpha * 0.4f) << 24) | (tint & 0xFFFFFF));

        // The PIKACHU kind flickers a pale flash every few ticks
        if (style == CinemaShots.PIKACHU && ((int) age % 9 < 2)) {
            // Covers 2 of every 9 ticks of age, at up to alpha 90 when p is 1.
            g.fill(0, 0, screenWidth, screenHeight, ((int) (90 * p) << 24) | 0xFFF6A0);
        }
        // Rays
        int cx = screenWidth / 2, cy = screenHeight / 2;
        // Number of spokes, spaced evenly around the centre.
        int rays = 28;
        for (int i = 0; i < rays; i++) {
            // Evenly spaced angles plus a fixed per-index offset of 0 to 12 steps of 0.05 rad, so
            // the spokes are not perfectly regular.
            double angle = i * Math.PI * 2.0 / rays + (i * 7919 % 13) * 0.05;
            // Each spoke's travel repeats from 0 to 1, once about every 11 ticks at 0.09 per tick;
            // the i * 0.37 term staggers the spokes' phases.
            float spokeIn = ((age * 0.09f + i * 0.37f) % 1.0f);
            // The inner end moves from 35% to 75% of the larger screen side away from the centre,
            // and each spoke is 12% of that side long.
            double r0 = Math.max(screenWidth, screenHeight) * (0.35 + spokeIn * 0.4);
            double r1 = r0 + Math.max(screenWidth, screenHeight) * 0.12;
            int x0 = (int) (cx + Math.cos(angle) * r0), y0 = (int) (cy + Math.sin(angle) * r0);
            int x1 = (int) (cx + Math.cos(angle) * r1), y1 = (int) (cy + Math.sin(angle) * r1);
            // A spoke fades as it travels outward and is brightest when it starts.
            int la = (int) (70 * p * (1 - spokeIn));
            line(g, x0, y0, x1, y1, (la << 24) | 0xFFFFFF);
        }
        // Cinematic bars + the named move across them
        int bar = (int) (screenHeight * 0.12f * p);
        g.fill(0, 0, screenWidth, bar, 0xFF000000);
        g.fill(0, screenHeight - bar, screenWidth, screenHeight, 0xFF000000);
        // The key uses the wrapped style, so out-of-range kinds show the name of the kind they
        // wrap onto.
        String name = word("cobblesmash.final.kind." + style);
        // tx goes from 1 to 0 over 8 ticks. The name starts 60% of the screen width left of its 5%
        // margin and slides in.
        float tx = (1.0f - Mth.clamp(age / 8.0f, 0.0f, 1.0f));
        // The scale is capped at 0.6 and shrinks so the name fits in 55% of the width; Math.max(1,
        // ...) avoids dividing by zero on an empty string.
        float scale = Math.min(0.6f, screenWidth * 0.55f / Math.max(1, SmashFont.width(name, 1.0f)));
        SmashFont.draw(g, name, screenWidth * 0.05f - tx * screenWidth * 0.6f, bar + 6,
                scale, 0xFFE14A, p, 2);
    }

    /**
     * Dotted line: steps is the longer axis span, and a 2×1 dot goes down at every second step
     * along it.
     */
    private static void line(GuiGraphics g, int x0, int y0, int x1, int y1, int argb) {
        // max(1, steps) in the loop prevents division by zero when the endpoints meet; in that
        // case a single dot is drawn at the start.
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int i = 0; i <= steps; i += 2) {
            int x = x0 + (x1 - x0) * i / Math.max(1, steps);
            int y = y0 + (y1 - y0) * i / Math.max(1, steps);
            g.fill(x, y, x + 2, y + 1, argb);
        }
    }

    // ------------------------------------------------------------------ fighter plates

    private static void panels(GuiGraphics g, Font font, ClientMatch match,
                               int sw, int sh, float hudScale, float time, float partialTick) {
        // Lays the plates out in a centred row along the bottom edge, inside one pushed pose.
        StatePayload state = match.state;
        List<StatePayload.FighterView> fighters = state.fighters();
        int n = fighters.size();
        // Without this return, an empty list would give totalW = -8 and a negative scale below.
        if (n == 0) return;
        // Four fighters, for example: 4 × 90 + 3 × 8 = 384 units.
        int totalW = n * PANEL_WIDTH + (n - 1) * PANEL_GAP;
        // Shrink to fit on narrow windows rather than overdrawing the screen edges
        hudScale = Math.min(hudScale, (sw - 8) / (float) totalW);
        PoseStack pose = g.pose();
        pose.pushPose();
        // The origin moves to the bottom centre, so panel y values are negative offsets up from
        // the screen's bottom edge.
        pose.translate(sw / 2.0f, sh, 0);
        pose.scale(hudScale, hudScale, 1.0f);
        // Starting at minus half the row width centres the row on the origin.
        int left = -totalW / 2;
        for (int i = 0; i < n; i++) {
            StatePayload.FighterView f = fighters.get(i);
            int x = left + i * (PANEL_WIDTH + PANEL_GAP);
            // The same x, converted by hand into unscaled screen space and passed to Portraits
            // next to the local coordinates.
            float destX = sw / 2.0f + x * hudScale;
            panel(g, font, match, f, x, destX, sh, hudScale, time, partialTick);
        }
        pose.popPose();
    }

    private static void panel(GuiGraphics g, Font font, ClientMatch match,
                              StatePayload.FighterView fighter, int x, float destX, int sh,
                              float hudScale, float time, float partialTick) {
        StatePayload state = match.state;
        // Animation state is looked up by seat, wrapped with floorMod onto the panels array.
        ClientMatch.Panel look = match.panels[
                Math.floorMod(fighter.seat(), match.panels.length)];
        int color = playerColor(fighter.seat());
        boolean me = fighter.seat() == state.selfSeat();
        boolean out = fighter.eliminated();

        // Local y bounds: the dark plate spans -40 to -16 and the accent bar spans -16 to -4.
        int bottom = -16, top = -40;

        // Slanted plate
        slab(g, x + 8, top, PANEL_WIDTH - 10, bottom - top, 6, PLATE);
        // Player accent bar
        slab(g, x, bottom, PANEL_WIDTH - 4, 12, 3, 0xFF000000 | shade(color, out ? 0.35f : 0.85f));
        // Top edge sheen
        slab(g, x, bottom, PANEL_WIDTH - 4, 1, 0, 0x50FFFFFF);

        // Name
        String tag = "P" + (fighter.seat() + 1);
        // Seat tags count from 1, so seat 0 shows "P1".
        g.drawString(font, tag, x + 6, bottom + 2, 0xFFFFFF, true);
        // Long names are cut to 46 px.
        String name = font.plainSubstrByWidth(fighter.name(), 46);
        g.drawString(font, name, x + 8 + font.width(tag), bottom + 2,
                out ? 0xA0A0A0 : 0xFFFFFF, true);
        // Stock pips (right side, upper row)
        int stocks = state.totalStocks();
        // Up to five stocks are drawn as pips from right to left; larger totals fall back to an
        // "xN" count.
        if (stocks <= 5) {
            for (int i = 0; i < stocks; i++) {
                // Pip i sits at x + 80 - 6i, so index 0 is the rightmost.
                int px = x + PANEL_WIDTH - 10 - i * 6;
                // Remaining stocks fill from the right. With 3 total and 1 left, only i = 0 is
                // lit.
                boolean filled = i < fighter.stocks();
                g.fill(px - 1, bottom + 2, px + 5, bottom + 8, 0xFF101318);
                g.fill(px, bottom + 3, px + 4, bottom + 7,
                        filled ? 0xFFFFFFFF : 0xFF3A4150);
            }
            // A fading flash grows off the pip the fighter just spent
            if (look.stockLost >= 0) {
                // stockLost counts ticks since the loss; at 16 ticks the ring has grown to radius
                // 11 and faded out.
                float lifeP = (look.stockLost + partialTick) / 16.0f;
                // The index equal to the current stock count is the pip just emptied; the +2
                // centres the ring on the 4 px pip.
                int px = x + PANEL_WIDTH - 10 - fighter.stocks() * 6 + 2;
                int radius = (int) (2 + lifeP * 9);
                // Alpha starts at 0xDC and falls linearly as lifeP grows.
                int ring = (int) (Mth.clamp(1.0f - lifeP, 0, 1) * 0xDC);
                g.fill(px - radius, bottom + 5 - radius, px + radius, bottom + 5 + radius,
                        (ring << 24) | 0xFFFFFF);
            }
        } else {
            // Text count used when there are too many stocks for pips.
            String txt = "x" + fighter.stocks();
            g.drawString(font, txt, x + PANEL_WIDTH - 8 - font.width(txt), bottom + 2, 0xFFFFFF, true);
        }

        // Portrait
        float portraitY = -46.0f;
        // Your own seat gets a white frame; everyone else gets their darkened accent.
        int frame = me ? 0xFFFFFFFF : 0xFF000000 | shade(color, 0.9f);
        // A 1 px border around the portrait square, with the dark fill drawn over its inside.
        g.fill(x - 1, (int) portraitY - 1, x + PORTRAIT + 1,
                (int) portraitY + PORTRAIT + 1, frame);
        g.fill(x, (int) portraitY, x + PORTRAIT, (int) portraitY + PORTRAIT,
                0xFF000000 | shade(color, 0.28f));
        // Charge glow
        if (fighter.charge() > 0.0f) {
            // The glow fills from the bottom in proportion to charge; a charge of 0.5 lights the
            // lower 14 px.
            int fill = (int) (fighter.charge() * PORTRAIT);
            // The glow alpha swings between 0x0A and 0xAA.
            int glow = (int) (0x5A + 0x50 * Mth.sin(time * 1.6f));
            g.fill(x, (int) portraitY + PORTRAIT - fill, x + PORTRAIT,
                    (int) portraitY + PORTRAIT, (glow << 24) | 0xFFE14A);
        }
        // An empty species means no fighter has been picked yet, so no portrait is drawn.
        if (SmashClient.config.portraits && !fighter.species().isEmpty()) {
            Portraits.draw(g, fighter, x, portraitY, PORTRAIT,
                    destX, sh + portraitY * hudScale, PORTRAIT * hudScale);
        }
        // An eliminated fighter's portrait is dimmed with a dark overlay.
        if (out) g.fill(x, (int) portraitY, x + PORTRAIT, (int) portraitY + PORTRAIT,
                0xB0101318);

        // Damage + shield
        int infoX = x + 34;
        // Eliminated fighters show an OUT label instead of percent and shield.
        if (out) {
            SmashFont.draw(g, word("cobblesmash.hud.out"), infoX + 2, bottom - 17,
                    0.42f, 0x8A93A6, 1.0f, 1);
        } else {
            // The percent readout starts 2 px below the plate top.
            damage(g, look, infoX, top + 2, time);
            // The shield bar only shows when the shield is below full, with 0.999 allowing for
            // float drift, or while the fighter is shielding.
            if (fighter.shield() < 0.999f || fighter.shielding()) {
                int barW = 46;
                g.fill(infoX, bottom - 3, infoX + barW, bottom - 1, 0xFF101318);
                // The filled length follows shield directly, and it turns lighter blue while the
                // fighter is shielding.
                g.fill(infoX, bottom - 3, infoX + (int) (barW * fighter.shield()), bottom - 1,
                        fighter.shielding() ? 0xFF7FE3FF : 0xFF3B82F6);
            }
        }

        // Final-smash readiness
        if (!out && fighter.finalReady()) {
            // The hue cycles once about every 33 ticks.
            int rgb = Mth.hsvToRgb((time * 0.03f) % 1.0f, 0.7f, 1.0f);
            // The pulse alpha swings between 0x3C and 0xF0.
            int pulse = (int) (0x96 + 0x5A * Mth.sin(time * 0.5f));
            g.fill(x - 2, top - 8, x + PORTRAIT + 2, top - 7, (pulse << 24) | rgb);
            g.fill(x - 2, bottom - 1, x + PORTRAIT + 2, bottom, (pulse << 24) | rgb);
            SmashFont.drawCentered(g, word("cobblesmash.hud.final_ready"),
                    x + PANEL_WIDTH / 2.0f - 2, top - 29, 0.36f, rgb, 1.0f, 1);
        } else if (!out && fighter.finalMeter() > 0.001f) {
            int meterW = 46;
            g.fill(infoX, bottom - 5, infoX + meterW, bottom - 4, 0xFF101318);
            // The meter fill is clamped to 0..1 of its 46 px width.
            g.fill(infoX, bottom - 5, infoX + (int) (meterW * Mth.clamp(fighter.finalMeter(), 0, 1)),
                    bottom - 4, 0xFFFFC93C);
        }

        // "ME" marker
        if (me) g.drawCenteredString(font, "▼", x + 14, top - 18, 0xFF000000 | color);

        // Combo counter
        if (look.combo >= 2 && look.comboAge < 40) {
            // Stays fully opaque until comboAge 28, then fades out by 40; at age 34, a is 0.5.
            float a = Mth.clamp(1.0f - (look.comboAge + partialTick - 28) / 12.0f, 0.0f, 1.0f);
            // Pops larger for the first 4 ticks, up to 1.32 times at age 0.
            float popS = 1.0f + Math.max(0, 4 - look.comboAge - partialTick) * 0.08f;
            SmashFont.draw(g, "x" + look.combo, x + PANEL_WIDTH - 50, top - 16,
                    0.5f * popS, 0xFFE14A, a, 1);
            // The damage label follows right after the combo count, whatever the count text's
            // popped width.
            float label = x + PANEL_WIDTH - 50 + SmashFont.width("x" + look.combo, 0.5f * popS) + 3;
            SmashFont.draw(g, Math.round(look.comboDamage) + "%", label, top - 12,
                    0.3f, 0xFFFFFF, a, 1);
        }
    }

    /** The percent readout: large whole number, small tenths and sign, rattling after hits. */
    private static void damage(GuiGraphics g, ClientMatch.Panel look, float baseX, float topY, float time) {
        // Negative percents show as 0.
        float p = Math.max(0.0f, look.shownPercent);
        int whole = (int) p;
        // The tenths are truncated, not rounded: 47.86 shows as 47 and .8.
        int frac = (int) ((p - whole) * 10.0f);
        int color = damageColor(p);
        // shake / 8 is the rattle strength, so a shake of 4 gives 0.5.
        float shake = look.shake > 0 ? (look.shake / 8.0f) : 0.0f;
        // The digits grow by 28% for each unit of shake.
        float twist = 1.0f + 0.28f * shake;
        float riseX = 0.0f, riseY = 0.0f;
        if (shake > 0) {
            // The jitter amplitude is shakeStrength × shake, with the vertical jitter at 70% of
            // that.
            riseX = Mth.sin(time * 9.1f) * look.shakeStrength * shake;
            riseY = Mth.cos(time * 7.3f) * look.shakeStrength * shake * 0.7f;
            // While rattling, the colour is pushed toward white by up to 70%.
            color = blend(color, 0xFFFFFF, shake * 0.7f);
        }
        String wholeText = String.valueOf(whole);
        float digitsScale = 0.92f * twist;
        // A shared baseline 17.48 units below the top of the info area.
        float baseline = topY + 17.48f;
        float x = baseX + riseX;
        // Subtracting the cap height times the scale bottom-aligns the digits, tenths and sign on
        // one baseline.
        float y = baseline - SmashFont.CAP_HEIGHT * digitsScale + riseY;
        SmashFont.draw(g, wholeText, x, y, digitsScale, color, 1.0f, 2);
        // The tenths and the sign follow the whole-number digits with 1 px gaps.
        float sx = x + SmashFont.width(wholeText, digitsScale) + 1.0f;
        float tenthScale = 0.46f;
        SmashFont.draw(g, "." + frac, sx, baseline - SmashFont.CAP_HEIGHT * tenthScale + riseY, tenthScale, color, 1.0f, 2);
        float pctScale = 0.46f;
        SmashFont.draw(g, "%", sx + SmashFont.width("." + frac, tenthScale) + 1.0f,
                baseline - SmashFont.CAP_HEIGHT * pctScale + riseY, pctScale, color, 1.0f, 2);
    }

    /** White → yellow → orange → red → dark red as the number climbs. */
    private static int damageColor(float percent) {
        // Piecewise linear over the stops. At 52.5 it is halfway between 35 and 70, so the colour
        // is halfway from 0xFFE9A8 to 0xFFB04A.
        float[] stops = {0f, 35f, 70f, 110f, 150f, 200f};
        int[] colors = {0xFFFFFF, 0xFFE9A8, 0xFFB04A, 0xF25A3A, 0xC01F2B, 0x7A0F1E};
        for (int i = 1; i < stops.length; i++) {
            // Below 0, t goes negative and blend clamps it, so the result is white; above 200, the
            // loop ends and the last colour is returned.
            if (percent <= stops[i])
                return blend(colors[i - 1], colors[i],
                        (percent - stops[i - 1]) / (stops[i] - stops[i - 1]));
        }
        return colors[colors.length - 1];
    }

    private static void clock(GuiGraphics g, StatePayload state, int sw, float time) {
        // A negative timer means the match has no time limit; the clock is also hidden while the
        // match is ending.
        if (state.timeTicks() < 0 || state.phase() == ClientMatch.ENDING) return;
        int ticks = state.timeTicks();
        // At 20 ticks per second, 2530 ticks gives 2530 / 1200 = 2 minutes and 126 % 60 = 6
        // seconds, shown as "2:06".
        String text = String.format(Locale.ROOT, "%d:%02d", ticks / 1200, (ticks / 20) % 60);
        // In the last 200 ticks (10 s) of play, the clock pulses between red and white.
        boolean urgent = ticks <= 200 && state.phase() == ClientMatch.PLAYING;
        // The urgent colour swings along a sine between red and white.
        int topColor = urgent ? blend(0xFF4A3A, 0xFFFFFF, 0.5f + 0.5f * Mth.sin(time * 0.8f))
                : 0xFFFFFF;
        float s = 0.62f;
        float textWidth = SmashFont.width(text, s);
        // The plate starts 9 px left of the text and leans 4 px, so the sheared shape sits around
        // the centred text.
        slab(g, (int) (sw / 2.0f - textWidth / 2.0f - 9), 3, (int) textWidth + 14, 17,
                4, PLATE_SOFT);
        SmashFont.drawCentered(g, text, sw / 2.0f, 6, s, topColor, 1.0f, 1);
    }

    /** The move list with cooldowns at the bottom right, plus the controls legend above it. */
    private static void specials(GuiGraphics g, Font font, ClientMatch match,
                                 int sw, int sh, float hudScale) {
        StatePayload state = match.state;
        List<StatePayload.MoveView> moves = state.moves();
        // Mode 0 shows the moves and the legend, mode 1 shows the moves only, and mode 2 hides
        // both; floorMod keeps any setting in that range.
        int mode = Math.floorMod(SmashClient.config.movesView, 3);
        if (moves.isEmpty() || mode == 2) return;

        Options options = Minecraft.getInstance().options;
        int width = 122;
        int rowH = 13;
        // One row per move.
        int per = moves.size();
        int n = state.fighters().size();
        // This mirrors the plate row laid out in panels (capped to sw - 8), so it must change
        // whenever that layout changes.
        float leftEdge = sw / 2.0f - Math.min(sw - 8, (n * PANEL_WIDTH + (n - 1) * PANEL_GAP) * hudScale) / 2.0f;
        // Sit at the screen bottom when the plates leave room beside them, else above the plates
        float movesScale = Mth.clamp(SmashClient.config.movesScale, 0.4f, 1.5f);
        // The plates are centred, so the free space to their right equals leftEdge; if the scaled
        // list fits there, it goes at the bottom.
        boolean wide = leftEdge > width * movesScale + 10.0f;
        g.pose().pushPose();
        // This pose push is balanced by the pop at the end of the method.
        g.pose().scale(movesScale, movesScale, 1.0f);
        // Everything below is positioned in the unscaled space the matrix now maps onto
        sw = (int) (sw / movesScale);
        // sh is rescaled like sw, so bottom-relative positions land at the real screen bottom
        // after scaling.
        sh = (int) (sh / movesScale);
        // When there is no room beside the plates, the list is lifted 62 HUD-scaled units above
        // the bottom to clear them.
        int bottom = wide ? sh - 5 : sh - (int) (62.0f * hudScale / movesScale);
        // The list grows upward from bottom.
        int top = bottom - per * rowH;
        int leftSideX = sw - 4 - width;
        for (int i = 0; i < per; i++) {
            StatePayload.MoveView move = moves.get(i);
            int ry = top + i * rowH;
            int tint = typeColor(move.type());
            boolean on = move.cooldown() > 0;
            g.fill(leftSideX, ry, leftSideX + width, ry + rowH - 1, PLATE_SOFT);
            // A 2 px stripe in the move's type colour.
            g.fill(leftSideX, ry, leftSideX + 2, ry + rowH - 1, 0xFF000000 | tint);
            int labelX = leftSideX + 4;
            // The returned key-icon width is added to labelX; the loop index picks the key slot
            // for this move.
            labelX += KeyIcons.drawRow(g, font, leftSideX + 4, ry, FighterSelectScreen.keysFor(options, i));
            // Cooldown ticks are shown as seconds with one decimal, so 30 ticks reads "1.5".
            String cd = on ? String.format(Locale.ROOT, "%.1f", move.cooldown() / 20.0f) : "";
            // The name gets whatever width is left after the key icons, minus room for the
            // cooldown text when there is one.
            String name = font.plainSubstrByWidth(move.name().getString(),
                    leftSideX + width - 3 - labelX - (on ? font.width(cd) + 4 : 0));
            g.drawString(font, name, labelX + 1, ry + 2,
                    on ? 0x8A93A6 : 0xFFFFFF, true);
            // The cooldownMax > 0 check guards the division below.
            if (on && move.cooldownMax() > 0) {
                // The dark overlay covers the share of the cooldown still remaining and shrinks as
                // it runs down.
                int fill = (int) (width * Mth.clamp(move.cooldown() / (float) move.cooldownMax(), 0, 1));
                g.fill(leftSideX, ry, leftSideX + fill, ry + rowH - 1, 0xA0000000);
                g.drawString(font, cd, leftSideX + width - 3 - font.width(cd), ry + 2,
                        0xFFE14A, true);
            }
        }
        // Controls legend above the move list
        if (mode == 0 && state.phase() != ClientMatch.ENDING) {
            // actions and combos are parallel arrays, so the same index must describe the same
            // control.
            String[] actions = {"cobblesmash.keys.attack", "cobblesmash.keys.smash",
                    "cobblesmash.keys.shield", "cobblesmash.keys.grab",
                    "cobblesmash.keys.jump", "cobblesmash.keys.drop"};
            // Grab is shown as the two-key chord of sneak and attack.
            KeyMapping[][] combos = {
                    {options.keyAttack}, {options.keySwapOffhand},
                    {options.keyShift}, {options.keyShift, options.keyAttack},
                    {options.keyJump}, {options.keyDown}};
            // The legend stacks directly above the move list, with a 3 px gap.
            int legendTop = top - 3 - actions.length * rowH;
            // Blending is on and the shader colour is plain white before the key icons are drawn.
            RenderSystem.enableBlend();
            g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            for (int i = 0; i < actions.length; i++) {
                int ry = legendTop + i * rowH;
                g.fill(leftSideX, ry, leftSideX + width, ry + rowH - 1, PLATE_SOFT);
                int labelX = leftSideX + 4
                        + KeyIcons.drawRow(g, font, leftSideX + 4, ry, combos[i]) + 3;
                g.drawString(font, Component.translatable(actions[i]),
                        labelX, ry + 2, 0xFFFFFF, true);
            }
            // The shader colour is set back to plain white once the legend rows are done.
            g.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
        // Restores the pose that was pushed for movesScale.
        g.pose().popPose();
    }

    /**
     * Unknown or missing types fall back to the "normal" colour.
     */
    static int typeColor(String type) {
        return TYPE_COLORS.getOrDefault(type, 0xA8A77A);
    }

    /**
     * Keys must match exactly, in lowercase; the map is immutable.
     */
    private static final Map<String, Integer> TYPE_COLORS = Map.ofEntries(
            Map.entry("normal", 0xA8A77A), Map.entry("fire", 0xEE8130),
            Map.entry("water", 0x6390F0), Map.entry("electric", 0xF7D02C),
            Map.entry("grass", 0x7AC74C), Map.entry("ice", 0x96D9D6),
            Map.entry("fighting", 0xC22E28), Map.entry("poison", 0xA33EA1),
            Map.entry("ground", 0xE2BF65), Map.entry("flying", 0xA98FF3),
            Map.entry("psychic", 0xF95587), Map.entry("bug", 0xA6B91A),
            Map.entry("rock", 0xB6A136), Map.entry("ghost", 0x735797),
            Map.entry("dragon", 0x6F35FC), Map.entry("dark", 0x705746),
            Map.entry("steel", 0xB7B7CE), Map.entry("fairy", 0xD685AD));

    // ------------------------------------------------------------------ lobby

    private static void lobby(GuiGraphics g, Font font, StatePayload state, int sw) {
        // Lists the joined fighters under the arena name and the lobby status.
        List<StatePayload.FighterView> fighters = state.fighters();
        int cx = sw / 2;
        int panelW = 190;
        int left = cx - panelW / 2;
        g.drawCenteredString(font, state.arenaName(), cx, 12, 0xFFC93C);
        // A negative countdown means the match is not starting yet. Otherwise the seconds round
        // up: 21 ticks shows 2, 20 shows 1 and 0 shows 0.
        Component status = state.countdown() < 0
                ? Component.translatable("cobblesmash.hud.waiting", fighters.size(), state.minPlayers())
                : Component.translatable("cobblesmash.hud.starting",
                (state.countdown() + 19) / 20);
        g.drawCenteredString(font, status, cx, 23, 0xC8CED8);
        for (int i = 0; i < fighters.size(); i++) {
            StatePayload.FighterView fighter = fighters.get(i);
            // Rows are 12 px apart, starting at y 37.
            int y = 37 + i * 12;
            g.fill(left + 8, y, left + 12, y + 8, 0xFF000000 | playerColor(fighter.seat()));
            g.drawString(font, fighter.name(), left + 16, y, 0xFFFFFF, true);
            // An empty species shows a grey "choosing" label; otherwise the chosen name is shown
            // in green.
            Component chosen = fighter.species().isEmpty()
                    ? Component.translatable("cobblesmash.hud.choosing") : fighter.pokemon();
            g.drawString(font, chosen, left + panelW - 8 - font.width(chosen), y,
                    fighter.species().isEmpty() ? 0x8A93A6 : 0x57D98A, true);
        }
    }

    // ------------------------------------------------------------------ player tags

    /** Floating P-number markers over each fighter still in the match. */
    private static void tags(GuiGraphics g, Font font, StatePayload state,
                             int sw, int sh, float partialTick) {
        // Floating tags need a loaded level and are hidden while the match is ending.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || state.phase() == ClientMatch.ENDING) return;
        for (StatePayload.FighterView fighter : state.fighters()) {
            // Eliminated fighters, and fighters with no entity id, get no tag.
            if (fighter.eliminated() || fighter.entityId() < 0) continue;
            Entity entity = mc.level.getEntity(fighter.entityId());
            if (entity == null) continue;
            // The position is interpolated with partialTick, so the tag moves smoothly with the
            // entity.
            Vec3 rendered = entity.getPosition(partialTick);
            // The tag is anchored 0.55 blocks above the top of the bounding box.
            float[] screen = SmashCamera.project(rendered.x,
                    rendered.y + entity.getBbHeight() + 0.55, rendered.z, sw, sh);
            // No tag is drawn when the projection fails or the point falls outside the screen.
            if (screen == null || screen[0] < 0 || screen[0] > sw
                    || screen[1] < 0 || screen[1] > sh) continue;
            String tag = "P" + (fighter.seat() + 1);
            int w = font.width(tag) / 2 + 3;
            int tx = (int) screen[0], ty = (int) screen[1];
            int color = 0xFF000000 | playerColor(fighter.seat());
            // An 11 px box, with a narrowing 2-row pointer under it that touches the anchor point.
            g.fill(tx - w, ty - 11, tx + w, ty, color);
            g.fill(tx - 2, ty, tx + 2, ty + 1, color);
            g.fill(tx - 1, ty + 1, tx + 1, ty + 2, color);
            g.drawString(font, tag, tx - font.width(tag) / 2, ty - 9, 0xFFFFFF, true);
        }
    }

    // ------------------------------------------------------------------ banners

    /** The centre-screen announcement, styled to its moment. */
    private static void banner(GuiGraphics g, ClientMatch match, int sw, int sh,
                               float partialTick, float time) {
        // Nothing to show when there is no banner text.
        if (match.banner == null) return;
        float age = match.bannerAge + partialTick;
        // t is the 0..1 share of the banner's life that has passed.
        float t = Mth.clamp(age / match.bannerLife, 0.0f, 1.0f);
        float cx = sw / 2.0f;
        float cy = sh * 0.36f;
        // Scale against a design height so the banner keeps its proportions at any GUI scale
        float sizeUnit = sh / 270.0f;

        float scale;
        float alpha;
        int color;
        switch (match.bannerStyle) {
            // Over the first 4 ticks the scale eases quadratically from 6.5 to 2.8 units.
            case FINISH -> {
                // Slams in from large, shakes, then fades
                float drop = Mth.clamp(age / 4.0f, 0.0f, 1.0f);
                scale = (6.5f - 3.7f * drop * drop) * sizeUnit;
                // The banner fades in over 2 ticks and fades out during the last 6% of its life.
                alpha = Math.min(1.0f, age / 2.0f) * (t > 0.94f ? (1.0f - t) / 0.06f : 1.0f);
                // Red arrives part-way, as if the wordmark itself heats up
                color = blend(0xFFFFFF, 0xFF6B5A, Mth.clamp((age - 3.0f) / 6.0f, 0.0f, 1.0f));
                if (age < 12.0f) {
                    // The shake amplitude starts at 6 units and decays linearly to zero at 12
                    // ticks.
                    float amplitude = (12.0f - age) / 12.0f * 6.0f * sizeUnit;
                    cx += Mth.sin(time * 8.7f) * amplitude;
                    cy += Mth.cos(time * 7.1f) * amplitude;
                }
            }
            case FINAL_SECONDS -> {
                // The banner shrinks from 3.4 to 2.6 units while the alpha falls from 0.75 to 0
                // along 1 - t².
                scale = (2.6f + 0.8f * (1.0f - t)) * sizeUnit;
                alpha = 0.75f * (1.0f - t * t);
                color = 0xFF4A3A;
            }
            case GO -> {
                float rise = Mth.clamp(age / 5.0f, 0.0f, 1.0f);
                // Grows from 0.8 to 3.4 units with backOut's overshoot, then keeps swelling by up
                // to 0.9 more over its life.
                scale = (0.8f + 2.6f * backOut(rise) + t * 0.9f) * sizeUnit;
                // Fully visible until 60% of its life, then linearly fading out.
                alpha = t > 0.6f ? 1.0f - (t - 0.6f) / 0.4f : 1.0f;
                color = blend(0xFFE14A, 0xFF5A2A, Mth.clamp(age / 8.0f, 0.0f, 1.0f));
            }
            default -> {
                // Settles from 5.2 to 3.0 units over 4 ticks, dipping slightly below 3.0 on the
                // overshoot.
                float arrive = Mth.clamp(age / 4.0f, 0.0f, 1.0f);
                scale = (5.2f - 2.2f * backOut(arrive)) * sizeUnit;
                alpha = Math.min(1.0f, age / 2.0f) * (t > 0.7f ? (1.0f - t) / 0.3f : 1.0f);
                color = 0xFFE14A;
            }
        }
        // Never wider than the screen
        float maxW = sw * 0.92f;
        // The width at scale 1 sets a cap so the text never exceeds 92% of the screen width;
        // max(1, ...) guards against an empty banner.
        float fitScale = maxW / Math.max(1, SmashFont.width(match.banner, 1.0f));
        scale = Math.min(scale, fitScale);
        // Large text gets a 2 px outline.
        int outline = scale > 2.0f ? 2 : 1;
        // Subtracting half the scaled cap height centres the text vertically on cy.
        SmashFont.drawCentered(g, match.banner, cx, cy - SmashFont.CAP_HEIGHT * scale / 2.0f, scale, color,
                alpha, outline);
        // Only a FINISH banner carries a subtitle, and it waits 24 ticks before appearing.
        if (match.bannerStyle == ClientMatch.BannerStyle.FINISH && match.bannerSub != null
                && age > 24.0f) {
            // The subtitle slides up 14 units and fades in over 6 ticks, following the main
            // banner's alpha.
            float in = Mth.clamp((age - 24.0f) / 6.0f, 0.0f, 1.0f);
            float s = 1.25f * sizeUnit;
            float drop = (1.0f - in) * 14.0f * sizeUnit;
            SmashFont.drawCentered(g, match.bannerSub, sw / 2.0f,
                    cy + SmashFont.CAP_HEIGHT * scale / 2.0f + 10 * sizeUnit + drop,
                    s, match.bannerSubColor, in * alpha, 2);
        }
    }

    // ------------------------------------------------------------------ primitives

    /** A plate sheared into a parallelogram, leaning by up to {@code lean} pixels. */
    private static void slab(GuiGraphics g, int x, int y, int w, int h, int lean, int argb) {
        // With no lean, a single plain fill is enough.
        if (lean == 0) {
            g.fill(x, y, x + w, y + h, argb);
            return;
        }
        // The sheared plate is drawn one 1 px row at a time inside drawManaged.
        g.drawManaged(() -> {
            for (int row = 0; row < h; row++) {
                // The shear falls from about lean at the top row to 0 at the bottom. With lean 6
                // and h 24, row 0 shifts by round(5.75) = 6, and the plate leans right at the top.
                int shear = Math.round(lean * (h - 1 - row) / (float) h);
                g.fill(x + shear, y + row, x + w + shear, y + row + 1, argb);
            }
        });
    }

    /**
     * Back-out easing: it returns 0 at t = 0 and 1 at t = 1, rising above 1 in between before
     * settling back.
     */
    private static float backOut(float t) {
        float s = 1.70158f;
        float u = t - 1.0f;
        return 1.0f + (s + 1.0f) * u * u * u + s * u * u;
    }

    /**
     * Scales each channel by factor and clamps the result to 0..255; a factor above 1 brightens.
     * The alpha byte is dropped.
     */
    static int shade(int rgb, float factor) {
        int r = (int) (((rgb >> 16) & 0xFF) * factor);
        int g = (int) (((rgb >> 8) & 0xFF) * factor);
        int b = (int) ((rgb & 0xFF) * factor);
        return (Mth.clamp(r, 0, 255) << 16) | (Mth.clamp(g, 0, 255) << 8) | Mth.clamp(b, 0, 255);
    }

    /**
     * Blends each channel linearly, truncates the result and drops the alpha. blend(0xFFFFFF,
     * 0xFF6B5A, 0.5) gives red 255, green 181 and blue 172.
     */
    static int blend(int from, int to, float t) {
        t = Mth.clamp(t, 0.0f, 1.0f);
        int r = (int) Mth.lerp(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = (int) Mth.lerp(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) Mth.lerp(t, from & 0xFF, to & 0xFF);
        return (r << 16) | (g << 8) | b;
    }

}
