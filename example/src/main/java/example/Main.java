/*
 * Runs the example top to bottom in main, using three builders for the payloads: entry for roster
 * tiles, fighter for seats and state for the match, each filling the many fixed fields so main
 * varies only phase, countdown, time, species and percent. host.run advances ticks between sends
 * so the client handles one message before the next arrives. The run writes screenshot.png in the
 * working directory and prints the screen after the lobby and after play begins.
 */
package example;

import es.selritec.cobblesmash.net.EventPayload;
import es.selritec.cobblesmash.net.FighterMotion;
import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.MotionPayload;
import es.selritec.cobblesmash.net.PhysicsPayload;
import es.selritec.cobblesmash.net.PickPayload;
import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;
import es.selritec.cobblesmash.net.neoforge.SmashProtocolNeoForge;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import standin.Host;
import standin.Server;

/**
 * The host's part in a short match: the game starts with both mods (NeoForge, or Fabric by argument),
 * the player sits on its fighter on the server stand-in, which sends a roster, the lobby, a countdown
 * and play; the player picks a fighter on the select screen and runs to the right; a screenshot of the
 * match HUD is saved and what the server received is printed.
 */
public final class Main {

    public static void main(String[] args) {
        // With no argument the run uses NeoForge.
        String loader = args.length > 0 ? args[0] : "neoforge";
        Host host = Host.start(loader);
        Server server = host.server;
        if (loader.equals("neoforge")) {
            // The match server mod's part: it listens for the three serverbound payloads.
            SmashProtocolNeoForge.onServer(HelloPayload.TYPE, server::record);
            SmashProtocolNeoForge.onServer(InputPayload.TYPE, server::record);
            SmashProtocolNeoForge.onServer(PickPayload.TYPE, server::record);
        }
        host.openWorld();
        // A plain entity 0.9 wide and 1.2 tall at (4, 64, 0) fills seat 1; its id goes into every
        // state.
        LivingEntity rival = new LivingEntity(host.minecraft.level, 0.9F, 1.2F);
        rival.setPos(4, 64, 0);
        host.minecraft.level.addEntity(rival);
        host.join();

        server.send(new PhysicsPayload(PARAMS, List.of("#minecraft:wooden_slabs")));
        server.send(new RosterPayload(List.of(entry("cobblemon:pikachu", "Pikachu", "electric"),
                entry("cobblemon:charizard", "Charizard", "fire"), entry("cobblemon:lucario", "Lucario", "fighting"))));
        // Phase 0 with no countdown or clock: the player's empty species means no pick yet, while
        // the rival already has Lucario.
        server.send(state(0, -1, -1, List.of(fighter(0, host.fighter.getId(), "", 0), fighter(1, rival.getId(), "cobblemon:lucario", 0))));
        host.run(3);
        System.out.println("screen: " + host.minecraft.screen);

        // The roster fills one row of three 64-pixel tiles; the second one is Charizard.
        host.moveMouse(213, 92);
        host.frame(0);
        // Clicking the hovered tile picks Charizard; the phase 1 state that follows carries that
        // pick and a countdown of 60, and 40 ticks pass.
        host.click(213, 92);
        host.run(2);
        server.send(state(1, 60, -1, List.of(fighter(0, host.fighter.getId(), "cobblemon:charizard", 0),
                fighter(1, rival.getId(), "cobblemon:lucario", 0))));
        host.run(40);
        // Phase 2 starts play with a clock of 3600 ticks and percents of 12.5 and 47 for the
        // plates.
        server.send(state(2, -1, 3600, List.of(fighter(0, host.fighter.getId(), "cobblemon:charizard", 12.5F),
                fighter(1, rival.getId(), "cobblemon:lucario", 47F))));
        host.run(2);
        System.out.println("screen: " + host.minecraft.screen);

        host.hold(host.minecraft.options.keyRight, true);
        // Each tick the server reports the fighter grounded at speed 0.3 with prediction on.
        FighterMotion.State standing = new FighterMotion.State();
        standing.grounded = true;
        standing.speed = 0.3;
        for (int i = 0; i < 20; i++) {
            // The sequence trails the loop by two and never goes below 0: i 0 to 2 give 0, i 10
            // gives 8.
            server.send(new MotionPayload(host.fighter.getId(), Math.max(0, i - 2), true, standing, 0, 64, 0, 1, 0));
            // Events arrive mid-run, a hit at i 10 and a shot at i 12.
            if (i == 10) server.send(new EventPayload(EventPayload.HIT, 1, 0, 1, 0.8F, 14F, 0, 0));
            if (i == 12) server.send(new EventPayload(EventPayload.SHOT, 0, 1, 0x0010_0001, 1F, 1F, 0.3F, 0));
            host.run(1);
        }
        host.hold(host.minecraft.options.keyRight, false);
        // Renders halfway between ticks, after the key is released.
        host.frame(0.5F);
        Path shot = Path.of("screenshot.png").toAbsolutePath();
        host.screenshot(shot);
        System.out.println("fighter at " + host.fighter.position() + ", screenshot: " + shot);
        System.out.println("the server received " + server.received.size() + " payloads");
    }

    private static final FighterMotion.Params PARAMS = new FighterMotion.Params(0.6, 0.08, 0.04, 0.08, 0.9, 1.4,
            0.62, 0.55, 1, 3, 0.4, 4, false, 2, 0.05, 0.3, 0.15, 0.4, 6, 8);

    private static RosterPayload.Entry entry(String species, String name, String type) {
        // Each entry gets two moves, the second typed like the species.
        return new RosterPayload.Entry(species, List.of(), 1F, Component.literal(name), List.of(type), 1F, 1F, 1F, false,
                List.of(new RosterPayload.Move(Component.literal("Tackle"), "normal", 0, 40, 20, Component.literal("A charge.")),
                        new RosterPayload.Move(Component.literal("Ember"), type, 1, 40, 30, Component.literal("A shot."))));
    }

    private static StatePayload.FighterView fighter(int seat, int entityId, String species, float percent) {
        // Seat 0 is named Player and any other Rival; the shown name is the part after the colon,
        // so cobblemon:lucario shows lucario, and an empty species shows nothing.
        return new StatePayload.FighterView(seat, entityId, seat == 0 ? "Player" : "Rival", species, List.of(), 1F,
                Component.literal(species.isEmpty() ? "" : species.substring(species.indexOf(':') + 1)), percent, 3,
                false, 1F, false, 0F, 0, false, 0.4F, false);
    }

    private static StatePayload state(int phase, int countdown, int timeTicks, List<StatePayload.FighterView> fighters) {
        // The stage, its numbers and the two-move list are fixed; only phase, countdown, time and
        // fighters come from the caller.
        return new StatePayload(true, phase, countdown, timeTicks, 2, Component.literal("Battlefield"), 0, 64, 0, 1, 0,
                0, 65, 10, 180, 6, 10, 10, 8, 4, 0, -1, false, 3, fighters,
                List.of(new StatePayload.MoveView(Component.literal("Tackle"), "normal", 0, 20),
                        new StatePayload.MoveView(Component.literal("Ember"), "fire", 12, 30)));
    }

    private Main() {
    }
}
