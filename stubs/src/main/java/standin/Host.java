// Stand-in for the game's main loop: what the game does each tick and each frame, with the loader
// in charge of the mods' hooks. The host also plays the player's hands (keys, mouse) and eyes
// (the painted GUI, saved as PNG).
package standin;

import com.cobblemon.mod.common.client.gui.PartyOverlay;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public final class Host {
    public final Minecraft minecraft = new Minecraft();
    public final Loader loader;
    public final Server server = new Server();
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
    private final PartyOverlay party = new PartyOverlay();
    /** The entity the local player sits on in the world that openWorld makes. */
    public LivingEntity fighter;
    public GuiGraphics lastFrame;
    private double mouseX;
    private double mouseY;

    private Host(Loader loader) {
        this.loader = loader;
    }

    /** The game's folder: -Dstandin.gameDir, else ./run. */
    public static Path gameDir() {
        return Path.of(System.getProperty("standin.gameDir", "run"));
    }

    /** Starts the game with the mods on the classpath, loaded by "neoforge" or "fabric". */
    public static Host start(String loader) {
        Host host = new Host(Loader.named(loader));
        host.loader.start(host.minecraft);
        return host;
    }

    /** A world with a stone floor under y 64, and the local player seated on its fighter. */
    public void openWorld() {
        ClientLevel level = new ClientLevel();
        for (int x = -12; x <= 12; x++) {
            for (int z = -2; z <= 2; z++) level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState());
        }
        fighter = new LivingEntity(level, 0.9F, 1.2F);
        fighter.setPos(0, 64, 0);
        fighter.setOldPosAndRot();
        level.addEntity(fighter);
        LocalPlayer player = new LocalPlayer(level);
        level.addEntity(player);
        player.startRiding(fighter);
        player.setOldPosAndRot();
        minecraft.level = level;
        minecraft.player = player;
    }

    public void join() {
        ClientPacketListener connection = new ClientPacketListener(server);
        server.connect(connection);
        minecraft.setConnection(connection);
        loader.joined(minecraft);
    }

    public void leave() {
        loader.left(minecraft);
        minecraft.setConnection(null);
    }

    /** One game tick: packets and tasks, the world, the loader's tick event, the open screen. */
    public void tick() {
        ClientPacketListener connection = minecraft.getConnection();
        if (connection != null) connection.handlePackets();
        minecraft.runTasks();
        if (minecraft.level != null) minecraft.level.tickEntities();
        loader.tickEnd(minecraft);
        if (minecraft.screen != null) minecraft.screen.tick();
    }

    /** One frame: the camera, FOV and hand, then the HUD layers, then the open screen. */
    public GuiGraphics frame(float partialTick) {
        timer.partialTick = partialTick;
        minecraft.gameRenderer.renderLevel(partialTick);
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight());
        minecraft.gui.drawnLayers.clear();
        if (!minecraft.options.hideGui) {
            loader.renderVanillaHud(minecraft, graphics, timer);
            party.render(graphics, timer);
            loader.renderModHud(minecraft, graphics, timer);
        }
        if (minecraft.screen != null) minecraft.screen.render(graphics, (int) mouseX, (int) mouseY, partialTick);
        lastFrame = graphics;
        return graphics;
    }

    /** Ticks, each followed by a frame halfway to the next tick. */
    public void run(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
            frame(0.5F);
        }
    }

    public void hold(KeyMapping key, boolean down) {
        InputConstants.set(key.getKey().getType(), key.getKey().getValue(), down);
    }

    public void moveMouse(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** A left click at a GUI position, handed to the open screen. */
    public boolean click(double x, double y) {
        moveMouse(x, y);
        return minecraft.screen != null && minecraft.screen.mouseClicked(x, y, 0);
    }

    public void screenshot(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            ImageIO.write(lastFrame.image(), "png", file.toFile());
        } catch (IOException e) {
            throw new IllegalStateException("Could not save " + file, e);
        }
    }
}
