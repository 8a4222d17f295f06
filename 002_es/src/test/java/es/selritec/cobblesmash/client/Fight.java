package es.selritec.cobblesmash.client;

import es.selritec.cobblesmash.net.FighterMotion;
import es.selritec.cobblesmash.net.HelloPayload;
import es.selritec.cobblesmash.net.InputPayload;
import es.selritec.cobblesmash.net.MotionPayload;
import es.selritec.cobblesmash.net.PickPayload;
import es.selritec.cobblesmash.net.RosterPayload;
import es.selritec.cobblesmash.net.StatePayload;
import es.selritec.cobblesmash.net.neoforge.SmashProtocolNeoForge;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

import standin.Host;

/** The game as a test plays it: started by a loader, a world, the server stand-in, and match payloads. */
final class Fight {

    static final FighterMotion.Params PARAMS = new FighterMotion.Params(0.6, 0.08, 0.04, 0.08, 0.9, 1.4,
            0.62, 0.55, 1, 3, 0.4, 4, false, 2, 0.05, 0.3, 0.15, 0.4, 6, 8);

    private Fight() {
    }

    /** A started game in its own folder, the player seated on its fighter, joined to the server. */
    static Host join(String loader) {
        try {
            System.setProperty("standin.gameDir", Files.createTempDirectory("game").toString());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Host host = Host.start(loader);
        if (loader.equals("neoforge")) {
            SmashProtocolNeoForge.onServer(HelloPayload.TYPE, host.server::record);
            SmashProtocolNeoForge.onServer(InputPayload.TYPE, host.server::record);
            SmashProtocolNeoForge.onServer(PickPayload.TYPE, host.server::record);
        }
        host.openWorld();
        host.join();
        return host;
    }

    static LivingEntity rival(Host host, double x) {
        LivingEntity rival = new LivingEntity(host.minecraft.level, 0.9F, 1.2F);
        rival.setPos(x, 64, 0);
        rival.setOldPosAndRot();
        host.minecraft.level.addEntity(rival);
        return rival;
    }

    /** The first step of a tick alone: what arrived is handled on the main thread, nothing ticks. */
    static void deliver(Host host) {
        host.minecraft.getConnection().handlePackets();
        host.minecraft.runTasks();
    }

    /** A private part of the effects layer, read as the test's window into it. */
    static Object fxField(ClientMatch match, String name) {
        try {
            java.lang.reflect.Field field = Fx.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(match.fx);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many pixels of the last frame's area x0..x1, y0..y1 were painted. */
    static int painted(Host host, int x0, int y0, int x1, int y1) {
        int count = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) if (host.lastFrame.image().getRGB(x, y) >>> 24 != 0) count++;
        }
        return count;
    }

    static <T> List<T> received(Host host, Class<T> type) {
        return host.server.received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static RosterPayload.Entry entry(String species, boolean banned, RosterPayload.Move... moves) {
        return new RosterPayload.Entry(species, List.of(), 1F, Component.literal(species.substring(species.indexOf(':') + 1)),
                List.of("fire"), 1F, 1F, 1F, banned, List.of(moves));
    }

    static RosterPayload.Move move(String type, int category) {
        return new RosterPayload.Move(Component.literal("Move"), type, category, 40, 20, Component.empty());
    }

    static StatePayload.FighterView fighter(int seat, int entityId, String species) {
        return new StatePayload.FighterView(seat, entityId, "P" + seat, species, List.of(), 1F,
                Component.literal(species), 10F, 3, false, 1F, false, 0F, 0, false, 0F, false);
    }

    static StatePayload state(int phase, int countdown, int timeTicks, StatePayload.FighterView... fighters) {
        return state(phase, countdown, timeTicks, -1, false, fighters);
    }

    /** A stage 20 wide centred at (0, 64, 0) along +x, the camera 10 blocks in front; seat 0 is this client. */
    static StatePayload state(int phase, int countdown, int timeTicks, int winner, boolean timeUp,
                              StatePayload.FighterView... fighters) {
        return new StatePayload(true, phase, countdown, timeTicks, 2, Component.literal("Arena"), 0, 64, 0, 1, 0,
                0, 65, 10, 180, 6, 10, 10, 8, 4, 0, winner, timeUp, 3, List.of(fighters),
                List.of(new StatePayload.MoveView(Component.literal("Ember"), "fire", 10, 20)));
    }

    /** The server's acknowledged state of a fighter standing at u, y on the stage. */
    static MotionPayload motion(LivingEntity fighter, int seq, boolean predict, double u, double y) {
        FighterMotion.State s = new FighterMotion.State();
        s.u = u;
        s.y = y;
        s.grounded = true;
        s.speed = 0.3;
        return new MotionPayload(fighter.getId(), seq, predict, s, 0, 64, 0, 1, 0);
    }
}
