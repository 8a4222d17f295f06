/*
 * Runs the lobby screen where the local player picks a fighter from the roster sent by the server.
 * Each tick polls SmashClient.match(): it closes the screen once the match leaves the waiting
 * phase, or after 60 ticks with no match at all. It also copies the server's record of this seat's
 * pick into picked and cycles the shown Pokémon's moves through the preview. Each frame, render
 * draws the title, then the grid, then the four seat slabs. The grid records tileBoxes and
 * hoveredTile, which shown(), the slabs and mouseClicked then read. playMove sets the effect
 * fields that effect() animates over the next 17 ticks.
 */
package es.selritec.cobblesmash.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/**
 * The between-matches lobby: a wall of every eligible Pokémon, an animated
 * preview of whichever one you're hovering or have picked, and four player
 * slabs showing each contestant's pick. Clicking a tile commits the pick.
 */
public class FighterSelectScreen extends Screen {

    /**
     * A single-state animation set, played when the shown Pokémon changes or a pick is clicked.
     */
    private static final Set<String> CRY = ordered("cry");

    /**
     * Fixed for the screen's life; picked, hoveredTile and tileBoxes are all indexes into its
     * entries.
     */
    private final RosterPayload roster;
    private final ModelPreview model = new ModelPreview();
    private int picked = -1;       // roster index of the committed pick
    /**
     * Rewritten by every grid() call; -1 while the pointer is over no tile.
     */
    private int hoveredTile = -1;
    /**
     * Index into the shown entry's moves. tick advances it before playing, so after a reset to 0
     * the first demo is move 1, or move 0 when there is only one move.
     */
    private int demoMove;
    /**
     * render compares this with shownIndex() to notice when a different Pokémon is displayed.
     */
    private int lastShown = -1;
    private int lastPlayedMove = -1;
    /**
     * Ticks since the screen opened; drives the auto-close, the demo cadence and the background
     * drift.
     */
    private int age;
    /**
     * Starts far past 16 so effect() draws nothing until playMove resets it to 0.
     */
    private int effectAge = 1000;
    private int effectKind; // 0 strike, 1 projectile, 2 status aura
    /**
     * Plain RGB with no alpha; effect() splits it into float channels.
     */
    private int effectColor = 0xFFFFFF;
    /**
     * One {x, y, side} box per roster entry, in roster order, rebuilt each frame by grid() and
     * hit-tested by mouseClicked.
     */
    private final List<int[]> tileBoxes = new ArrayList<>();

    public FighterSelectScreen(RosterPayload roster) {
        super(Component.translatable("cobblesmash.select.title"));
        this.roster = roster;
    }

    /**
     * LinkedHashSet keeps the argument order, which playMove relies on as preference order.
     */
    private static Set<String> ordered(String... states) {
        return new LinkedHashSet<>(List.of(states));
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the lobby is open.
        return false;
    }

    @Override
    public void tick() {
        age++;
        effectAge++;
        ClientMatch match = SmashClient.match();
        // The lobby closes itself when the match leaves the lobby phase, or
        // when no match has shown up after a few seconds.
        if (match == null ? age > 60 : match.state != null && match.state.phase() != ClientMatch.WAITING) {
            onClose();
            return;
        }
        // Recover the committed pick from the server's view of this seat.
        if (match != null && match.state != null) {
            // Later matches overwrite earlier ones, so the last roster entry equal in species and
            // aspects wins; without a match picked keeps its local value.
            for (StatePayload.FighterView fighter : match.state.fighters()) {
                if (fighter.seat() != match.state.selfSeat() || fighter.species().isEmpty()) {
                    continue;
                }
                for (int i = 0; i < roster.entries().size(); i++) {
                    RosterPayload.Entry entry = roster.entries().get(i);
                    if (entry.species().equals(fighter.species()) && entry.aspects().equals(fighter.aspects())) {
                        picked = i;
                    }
                }
            }
        }
        // The demo cycles through the displayed Pokémon's moves.
        if (age % 55 == 0) {
            RosterPayload.Entry entry = shown();
            if (entry != null && !entry.moves().isEmpty()) {
                demoMove = (demoMove + 1) % entry.moves().size();
                playMove(entry, demoMove);
            }
        }
    }

    private int shownIndex() {
        // Hover takes precedence over the pick, and entry 0 is the fallback when neither exists.
        return hoveredTile >= 0 ? hoveredTile : (picked >= 0 ? picked : 0);
    }

    private RosterPayload.Entry shown() {
        int index = shownIndex();
        // Yields null only when the index is past the roster, for example index 0 with an empty
        // roster.
        return index < roster.entries().size() ? roster.entries().get(index) : null;
    }

    private void playMove(RosterPayload.Entry entry, int index) {
        RosterPayload.Move move = entry.moves().get(index);
        // Preferred animations in order, falling back to the cry.
        switch (move.category()) {
            case 1 -> model.play(ordered("special", "physical", "cry"));
            case 2 -> model.play(ordered("status", "special", "cry"));
            default -> model.play(ordered("physical", "special", "cry"));
        }
        // Uses the same numbering as the switch in effect(): 1 projectile, 2 status aura, anything
        // else strike.
        effectKind = move.category();
        effectAge = 0;
        effectColor = SmashHud.typeColor(move.type());
        lastPlayedMove = index;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, 0xFF10131C, 0xFF1B2233);
        // A slow diagonal web of dashes drifting across the background.
        float offset = (age % 78) / 3.0f;
        g.drawManaged(() -> {
            // Columns begin at -height because each row shifts right by y/2; starting that far
            // left keeps dashes entering at the left edge.
            for (int x = -height; x < width; x += 26) {
                for (int y = 0; y < height; y += 4) {
                    int px = x + (y / 2) + (int) offset;
                    g.fill(px, y, px + 9, y + 4, 0x0CFFFFFF);
                }
            }
        });
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        ClientMatch match = SmashClient.match();
        StatePayload state = match == null ? null : match.state;
        // Falls back to seat 0 when there is no state or the server reports a negative seat.
        int selfSeat = state == null ? 0 : Math.max(0, state.selfSeat());
        int self = SmashHud.playerColor(selfSeat);

        int titleH = 20;
        // About 30% of the height, clamped to 52..100; height 240 gives 72.
        int slabH = Mth.clamp((int) (height * 0.30f), 52, 100);
        int slabTop = height - slabH - 4;
        int gridTop = titleH + 4;
        int gridBottom = slabTop - 4;

        int margin = 8;
        int gridW = width - margin * 2;
        title(g, state, titleH);
        // The grid must run before shown() below, because it sets the hoveredTile that
        // shownIndex() reads.
        grid(g, state, margin, gridTop, gridW, gridBottom - gridTop, mouseX, mouseY, self);

        // A moving tile starts its demo fresh.
        RosterPayload.Entry shown = shown();
        // Any change of displayed Pokémon restarts its demo from the cry, so the next tick cycle
        // plays move 1.
        if (shownIndex() != lastShown) {
            lastShown = shownIndex();
            model.play(CRY);
            demoMove = 0;
            lastPlayedMove = -1;
        }
        slabs(g, state, shown, selfSeat, slabTop, slabH, partialTick);
    }

    private void title(GuiGraphics g, StatePayload state, int height) {
        String text = SmashHud.word("cobblesmash.select.title");
        float scale = 0.6f;
        int textW = (int) SmashFont.width(text, scale);
        // A slanted red banner behind the title.
        for (int y = 0; y < height; y++) {
            // The banner widens toward the top: with height 20, row 0 gets 10 extra pixels and row
            // 19 gets none.
            int slash = (height - y) / 2;
            g.fill(0, y, textW + 26 + slash, y + 1, 0xFFD8362F);
        }
        SmashFont.draw(g, text, 10, (height - SmashFont.CAP_HEIGHT * scale) / 2f, scale, 0xFFFFFF, 1.0f, 1);
        if (state != null) {
            Component status = state.countdown() < 0
                ? Component.translatable("cobblesmash.hud.waiting", state.fighters().size(), state.minPlayers())
                : Component.translatable("cobblesmash.hud.starting", (state.countdown() + 19) / 20);
            // Right-aligned 8 pixels from the screen edge, with the arena name on the next line.
            g.drawString(font, status, width - 8 - font.width(status), 2, 0xFFFFC93C, true);
            g.drawString(font, state.arenaName(), width - 8 - font.width(state.arenaName()), 11, 0xFFC8CED8, true);
        }
    }

    private void grid(GuiGraphics g, StatePayload state, int left, int top, int width, int height,
                      int mouseX, int mouseY, int self) {
        List<RosterPayload.Entry> entries = roster.entries();
        tileBoxes.clear();
        // Every row count is measured; the fewest rows whose tiles reach 90%
        // of the largest possible tile size wins.
        int count = Math.max(1, entries.size());
        // Indexed by row count from 1 to count; slot 0 is not used.
        int[] bestSide = new int[count + 1];
        int largestSide = 0;
        for (int r = 1; r <= count; r++) {
            int cols = (count + r - 1) / r;
            // With 3-pixel gaps, cols tiles fit when cols*side + (cols-1)*3 <= width, so side =
            // (width+3)/cols - 3, capped at 64. For 10 tiles in 300x150: 1 row gives 27, 2 rows
            // give 57, 3 rows give 48.
            int side = Math.min(64, Math.min((width + 3) / cols - 3, (height + 3) / r - 3));
            bestSide[r] = side;
            largestSide = Math.max(largestSide, side);
        }
        int rows;
        // Continuing that example, 90% of 57 is 51.3; one row (27) falls short, so two rows are
        // chosen. The loop never goes past count rows.
        for (rows = 1; rows < count && bestSide[rows] < largestSide * 0.9f; rows++) {
        }
        // Tiles never shrink below 16 pixels, even if the grid then overflows its area.
        int side = Math.max(16, bestSide[rows]);
        int gap = 3;
        int columns = (count + rows - 1) / rows;
        int gridW = columns * (side + gap) - gap;
        int gridH = rows * (side + gap) - gap;
        int startX = left + (width - gridW) / 2;
        // Vertical centring is clamped so the grid never starts above the top; horizontally it is
        // only centred.
        int startY = top + Math.max(0, (height - gridH) / 2);
        // Hover is found for every tile before drawing, so the highlight and badges below use this
        // frame's hover.
        hoveredTile = -1;
        for (int i = 0; i < entries.size(); i++) {
            int x = startX + (i % columns) * (side + gap);
            int y = startY + (i / columns) * (side + gap);
            tileBoxes.add(new int[]{x, y, side});
            if (mouseX >= x && mouseX < x + side && mouseY >= y && mouseY < y + side) {
                hoveredTile = i;
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            RosterPayload.Entry entry = entries.get(i);
            int[] box = tileBoxes.get(i);
            int x = box[0], y = box[1];
            boolean hovered = i == hoveredTile;
            boolean mine = i == picked;

            // Your color under whatever you've picked or are about to.
            if (hovered || mine) {
                // A 2-pixel frame when hovered, 1 pixel when only picked.
                int w = hovered ? 2 : 1;
                g.fill(x - w, y - w, x + side + w, y + side + w, 0xFF000000 | self);
            }
            // The pane itself, tinted with the entry's first type.
            int typeColor = entry.types().isEmpty() ? 0x39435A : SmashHud.typeColor(entry.types().get(0));
            g.fillGradient(x, y, x + side, y + side,
                0xFF000000 | SmashHud.shade(typeColor, 0.55f),
                0xFF000000 | SmashHud.shade(typeColor, 0.2f));

            Portraits.draw(g, entry.species(), entry.aspects(), entry.baseScale(), x + 2, y + 1, side - 4, x + 2, y + 1, side - 4);

            // Stand the overlays out from the model and the type wash.
            g.pose().pushPose();
            // Raising z to 350 draws the outlines, plate, text and badges over the portrait.
            g.pose().translate(0, 0, 350);
            // Always outlined, so neighbouring tiles stay apart.
            g.renderOutline(x, y, side, side, 0xFF000000);
            g.renderOutline(x + 1, y + 1, side - 2, side - 2, 0xFF000000);
            // A dark name plate along the tile's foot.
            g.fill(x + 2, y + side - 9, x + side - 2, y + side - 2, 0xD0101318);
            // The limit is divided by 0.6 because the name is drawn at 0.6 scale; side 40 allows
            // 34/0.6 = 56 unscaled pixels.
            String name = font.plainSubstrByWidth(entry.name().getString(), (int) ((side - 6) / 0.6f));
            // width * 0.3 is half the scaled width, which centres the name on the tile.
            text(g, name, x + side / 2f - font.width(name) * 0.3f, y + side - 8, 0.6f, 0xFFFFFF);

            // Banned entries are dimmed and crossed out.
            if (entry.banned()) {
                g.fill(x, y, x + side, y + side, 0xC0101318);
                text(g, "\u2716", x + side / 2f - 4, y + side / 2f - 6, 1.2f, 0xE5626C);
            }
            // Player badges on the tiles the players occupy.
            if (state != null) {
                int badges = 0;
                for (StatePayload.FighterView fighter : state.fighters()) {
                    // Your own badge follows the local pick. Other seats match by species alone,
                    // so every entry sharing that species carries their badge.
                    boolean isMine = fighter.seat() == state.selfSeat() ? mine
                        : fighter.species().equals(entry.species());
                    if (!isMine) {
                        continue;
                    }
                    int tag = 11;
                    // Badges stack left to right, 11 pixels apart.
                    int bx = x + 1 + badges * tag;
                    g.fill(bx, y + 1, bx + tag, y + 9, 0xFF101318);
                    g.fill(bx + 1, y + 2, bx + tag - 1, y + 8, 0xFF000000 | SmashHud.playerColor(fighter.seat()));
                    text(g, "P" + (fighter.seat() + 1), bx + 2, y + 3, 0.6f, 0xFFFFFF);
                    badges++;
                }
            }
            g.pose().popPose();
        }
    }

    /** The controls bound to {@code seat} on this client. */
    static KeyMapping[] keysFor(Options options, int seat) {
        // Seats 1 to 3 get their listed keys; seat 0 and any other value get only the use key.
        return switch (seat) {
            case 1 -> new KeyMapping[]{options.keyLeft, options.keyRight, options.keyUse};
            case 2 -> new KeyMapping[]{options.keyUp, options.keyUse};
            case 3 -> new KeyMapping[]{options.keyDown, options.keyUse};
            default -> new KeyMapping[]{options.keyUse};
        };
    }

    private void slabs(GuiGraphics g, StatePayload state, RosterPayload.Entry shown,
                       int selfSeat, int top, int height, float partialTick) {
        int gap = 4;
        int margin = 8;
        // Four slabs with three gaps share the width inside the margins; width 400 gives
        // (400-16-12)/4 = 93.
        int slabW = (width - margin * 2 - gap * 3) / 4;
        for (int seat = 0; seat < 4; seat++) {
            int x = margin + seat * (slabW + gap);
            int color = SmashHud.playerColor(seat);
            StatePayload.FighterView fighter = null;
            if (state != null) {
                // If several fighters report the same seat, the last one listed is used.
                for (StatePayload.FighterView f : state.fighters()) {
                    if (f.seat() == seat) {
                        fighter = f;
                    }
                }
            }
            boolean you = seat == selfSeat;
            // Your own seat counts as occupied even before the server lists a fighter for it.
            boolean occupied = fighter != null || you;

            g.fillGradient(x, top, x + slabW, top + height,
                0xFF000000 | SmashHud.shade(color, occupied ? 0.85f : 0.2f),
                0xFF000000 | SmashHud.shade(color, occupied ? 0.4f : 0.1f));
            g.fill(x, top, x + slabW, top + 1, 0x60FFFFFF);
            // A white 1-pixel frame just outside your slab.
            if (you) {
                g.fill(x - 1, top - 1, x + slabW + 1, top, 0xFFFFFFFF);
                g.fill(x - 1, top + height, x + slabW + 1, top + height + 1, 0xFFFFFFFF);
                g.fill(x - 1, top, x, top + height, 0xFFFFFFFF);
                g.fill(x + slabW, top, x + slabW + 1, top + height, 0xFFFFFFFF);
            }
            SmashFont.draw(g, "P" + (seat + 1), x + 4, top + 4, 0.55f,
                occupied ? 0xFFFFFF : 0x5A6478, 1.0f, 1);

            if (!occupied) {
                continue;
            }
            // Your own slab shows the animated preview with the demo move's
            // effect; the others show their pick's portrait.
            int modelSide = Math.min(slabW - 8, height - 16);
            int modelX = x + slabW - modelSide - 3;
            int modelY = top + 2;
            String name = "";
            // Your slab shows what is hovered or picked locally, not the server's view of your
            // pick.
            if (you && shown != null) {
                model.draw(g, shown.species(), shown.aspects(), modelX, modelY, modelSide, partialTick);
                effect(g, modelX, modelY, modelSide);
                name = shown.name().getString();
            } else if (fighter != null && !fighter.species().isEmpty()) {
                Portraits.draw(g, fighter.species(), fighter.aspects(), fighter.baseScale(),
                    modelX, modelY, modelSide, modelX, modelY, modelSide);
                name = fighter.pokemon().getString();
            }
            // The labels sit in a dark strip at the slab's foot so they stay
            // readable over the model.
            g.pose().pushPose();
            g.pose().translate(0, 0, 350);
            int labelY = top + height - 21;
            g.fill(x, labelY, x + slabW, top + height, 0xC0101318);
            // The Pokémon's name in the heavy font, uppercased.
            String heavy = SmashFont.clean(name.toUpperCase(Locale.ROOT));
            if (heavy.isEmpty()) {
                text(g, Component.translatable("cobblesmash.hud.choosing").getString(), x + 4, labelY + 3, 0.8f, 0x8A93A6);
            } else {
                float maxW = slabW - 8;
                // The name is scaled to fit the slab, but never above 0.5; the Math.max guard
                // avoids dividing by zero for a zero-width string.
                float heavyScale = Math.min(0.5f, maxW / Math.max(1.0f, SmashFont.width(heavy, 1.0f)));
                // On your slab the name is bright only when it is the pick: either nothing is
                // hovered and a pick exists, or the hovered tile is the pick. Other slabs always
                // show bright.
                boolean committed = you ? (picked >= 0 && hoveredTile < 0 || picked == shownIndex()) : true;
                SmashFont.draw(g, heavy, x + 4, labelY + 2, heavyScale,
                    committed ? 0xFFFFFF : 0xB8C0CC, 1.0f, 1);
            }
            // Seats with no fighter yet (only possible for your own) show the local user's name.
            String player = fighter != null ? fighter.name() : minecraft.getUser().getName();
            text(g, font.plainSubstrByWidth(player, (int) ((slabW - 8) / 0.75f)), x + 4, labelY + 13, 0.75f, 0xC8CED8);
            g.pose().popPose();
        }
    }

    /** The move's effect at the model, sized to the slab it's cast in. */
    private void effect(GuiGraphics g, int modelX, int modelY, int modelSide) {
        // Draws for 17 ticks, effectAge 0 to 16, stepping once per tick because partialTick is not
        // used.
        if (effectAge > 16) {
            return;
        }
        // Runs from 0 to 1 over the effect's life.
        float progress = effectAge / 16f;
        PoseStack pose = g.pose();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        float r = ((effectColor >> 16) & 0xFF) / 255f;
        float gr = ((effectColor >> 8) & 0xFF) / 255f;
        float b = (effectColor & 0xFF) / 255f;
        float quad = 128f; // the item-sprite quad is 128 units
        // Clipped to the model's box.
        g.enableScissor(modelX, modelY, modelX + modelSide, modelY + modelSide);
        pose.pushPose();
        switch (effectKind) {
            case 1 -> { // Projectile: a shot flown away from the model
                // The shot moves left from just right of centre, up to 80% of the box width.
                float travel = progress * modelSide * 0.8f;
                pose.translate(modelX + modelSide * 0.55f - travel, modelY + modelSide * 0.5f, 300);
                pose.mulPose(Axis.ZP.rotationDegrees(effectAge * 40));
                float scale = modelSide * 0.45f / quad;
                pose.scale(scale, scale, 1);
                // Alpha falls with the square of progress: 1 at the start, 0.75 at halfway, 0 at
                // the end.
                g.setColor(r, gr, b, 1.0f - progress * progress);
                sprite(g, Fx.ORB, quad);
            }
            case 2 -> { // Status: swelling rings around the model
                pose.translate(modelX + modelSide * 0.5f, modelY + modelSide * 0.5f, 300);
                pose.mulPose(Axis.ZP.rotationDegrees(effectAge * 12));
                // The ring grows from 0.6 to 1.2 times the box side.
                float scale = modelSide * (0.6f + progress * 0.6f) / quad;
                pose.scale(scale, scale, 1);
                g.setColor(r, gr, b, (1.0f - progress) * 0.8f);
                sprite(g, Fx.RING, quad);
            }
            default -> { // Strike: a slash across the model
                // The slash holds back for 3 ticks, then swing goes from 0 to 1 over ticks 3 to
                // 16, turning from -35 to +35 degrees.
                if (effectAge >= 3) {
                    float swing = (effectAge - 3) / 13f;
                    pose.translate(modelX + modelSide * 0.3f, modelY + modelSide * 0.55f, 300);
                    pose.scale(-1, 1, 1); // mirrored horizontally
                    pose.mulPose(Axis.ZP.rotationDegrees((swing - 0.5f) * 70f));
                    float scale = modelSide * 0.75f / quad;
                    pose.scale(scale, scale, 1);
                    // Each channel is moved halfway toward white, so a dark type colour still
                    // gives a bright streak.
                    g.setColor(Mth.lerp(0.5f, 1, r), Mth.lerp(0.5f, 1, gr), Mth.lerp(0.5f, 1, b),
                        1.0f - swing * swing);
                    sprite(g, Fx.STREAK, quad);
                }
            }
        }
        pose.popPose();
        // Resetting the colour keeps later draws untinted; flushing before disabling the scissor
        // keeps the batched sprite clipped.
        g.setColor(1, 1, 1, 1);
        g.flush();
        g.disableScissor();
    }

    /** One cell of the particle atlas as the effect's quad, centred on the origin. */
    private static void sprite(GuiGraphics g, int shape, float quad) {
        // The atlas holds cells four to a row, so shape 5 is column 1, row 1. With a quad of 128,
        // the sprite spans -64 to 64 around the origin.
        int half = (int) (quad / 2);
        g.blit(Fx.ATLAS, -half, -half, 2 * half, 2 * half, (shape % 4) * Fx.CELL, (shape / 4) * Fx.CELL,
            Fx.CELL, Fx.CELL, Fx.ATLAS_WIDTH, Fx.ATLAS_HEIGHT);
    }

    /**
     * x and y are screen positions; only the glyphs are scaled, around that point.
     */
    private void text(GuiGraphics g, String text, float x, float y, float scale, int rgb) {
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1);
        g.drawString(font, text, 0, 0, 0xFF000000 | rgb, true);
        pose.popPose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button picks; other buttons go to the default handling.
        if (button == 0) {
            for (int i = 0; i < tileBoxes.size(); i++) {
                int[] box = tileBoxes.get(i);
                // Hit-tests against the boxes laid out in the last render.
                if (mouseX >= box[0] && mouseX < box[0] + box[2] && mouseY >= box[1] && mouseY < box[1] + box[2]) {
                    RosterPayload.Entry entry = roster.entries().get(i);
                    // A banned entry plays a refusal sound and consumes the click without changing
                    // the pick.
                    if (entry.banned()) {
                        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.VILLAGER_NO, 1.0f));
                        return true;
                    }
                    // Set locally at once so the screen responds before the server does; tick
                    // later overwrites it from the server's state once that lists a matching
                    // entry.
                    picked = i;
                    SmashClient.pick(i);
                    model.play(CRY);
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
