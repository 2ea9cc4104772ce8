package digital.barbarian;

import com.jme3.input.controls.AnalogListener;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.system.AppSettings;
import com.jme3.texture.Texture;
import java.lang.reflect.Field;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the real Main as main() does, minus the settings dialog, once per test class (surefire
 * gives each class a JVM of its own). Work is done on the render thread through run().
 */
public abstract class GameTest {

  static final int WIDTH = 640, HEIGHT = 480;
  static Main app;
  static Thread gameThread;
  static AnalogListener mouse;

  @BeforeClass
  public static void startGame() throws Throwable {
    app = new Main();
    AppSettings settings = new AppSettings(true);
    settings.setResolution(WIDTH, HEIGHT);
    settings.setFrameRate(30);
    app.setPauseOnLostFocus(true);
    app.setSettings(settings);
    app.setShowSettings(false);
    gameThread = new Thread(app::start, "game");
    gameThread.setDaemon(true);
    gameThread.start();
    Field field = Main.class.getDeclaredField("analogListener");
    field.setAccessible(true);
    mouse = (AnalogListener) field.get(app);
    run(() -> { }); // returns once simpleInitApp has run
  }

  @AfterClass
  public static void stopGame() {
    app.stop();
  }

  interface Step {
    void run() throws Exception;
  }

  /**
   * Runs a step on the render thread between frames and rethrows its failure here. The failure is
   * handed back as a value: an Error thrown in an enqueued task would end the game loop.
   */
  static void run(Step step) throws Throwable {
    Optional<Throwable> failure = app.enqueue(() -> {
      try {
        step.run();
        return Optional.<Throwable>empty();
      } catch (Throwable t) {
        return Optional.of(t);
      }
    }).get(60, TimeUnit.SECONDS);
    if (failure.isPresent()) {
      throw failure.get();
    }
  }

  /** A left-button frame at (x, y), measured from the bottom-left, through the game's listener. */
  static void click(float x, float y) {
    app.getInputManager().onMouseMotionEvent(new MouseMotionEvent((int) x, (int) y, 0, 0, 0, 0));
    mouse.onAnalog("Mouse", 1, 1 / 30f);
  }

  /** Back to a fresh menu, as restartGame leaves it, then a run started by a click and one frame. */
  static void newRun() {
    Main.playerLevel = 0;
    app.simpleInitApp();
    app.menuTime = 61;
    click(WIDTH / 2, HEIGHT * 3 / 4);
    app.simpleUpdate(1 / 30f);
  }

  /** Puts every enemy far off the top of the screen, alive, with one health and no shot due. */
  static void clearEnemies() {
    for (int j = 0; j < app.totalEnemies; j++) {
      app.enemyDead[j] = false;
      app.enemyHealth[j] = 1;
      app.enemyFireTime[j] = 0;
      app.enemyPosition[j].set(-1000 - 10 * j, 0, 0);
    }
  }

  static String textureOf(Geometry geometry) {
    Material material = geometry.getMaterial();
    return ((Texture) material.getParam("ColorMap").getValue()).getKey().getName();
  }

  static int liveShots() {
    int count = 0;
    for (boolean alive : app.shotAlive) {
      count += alive ? 1 : 0;
    }
    return count;
  }

  /** The slot of the newest shot in the ring. */
  static int lastShot() {
    return (app.shotPhase + app.totalShot - 1) % app.totalShot;
  }

  static Vector3f at(float x, float z) {
    return new Vector3f(x, 0, z);
  }
}
