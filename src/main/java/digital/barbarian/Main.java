/*
 * Runs a top-down space shooter on jMonkeyEngine, with flat textured boxes for the player,
 * enemies, shots, drones, rocks and scenery under a camera that looks straight down. Enemies,
 * shots and scenery move mostly toward +x. Each frame simpleUpdate either refreshes the upgrade
 * menu or runs bonus, enemy, updateInterface, updatePlayer, updateShots, updateFloaters,
 * explosionUpdate, rocks and drone in turn, all sharing the per-slot arrays and fields below.
 * Holding the left mouse button steers and fires, buys upgrades, or self-destructs after death.
 * Entering a portal rebuilds the scene, and restartGame reruns simpleInitApp while the static
 * score and upgrade fields carry over.
 */
package digital.barbarian;

import com.jme3.app.SimpleApplication;
import com.jme3.audio.AudioNode;
import com.jme3.collision.CollisionResults;
import com.jme3.font.BitmapText;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.material.Material;
import com.jme3.material.RenderState.BlendMode;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Matrix3f;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.RenderManager;
import com.jme3.renderer.queue.RenderQueue.Bucket;
import com.jme3.scene.Geometry;
import com.jme3.scene.shape.Box;
import com.jme3.system.AppSettings;
import com.jme3.texture.Texture;
import com.jme3.texture.Texture.MagFilter;
import com.jme3.ui.Picture;

import java.util.Random;

/**
 * All game state lives in fields of this one application object. Most arrays are fixed pools
 * indexed by slot, and a slot's spawned and dead flags say whether its other entries currently
 * mean anything.
 */
public class Main extends SimpleApplication {

/**
 * time counts played frames and drives the blink timers. difficulty rises by one every 600 of them
 * and shortens enemy fire periods. background picks the back texture and starts at 100 from
 * initVariables. explosionPhase and shotPhase are the next slots to overwrite in the explosion and
 * shot rings.
 */
int time, totalExplosions = 10, explosionPhase = 0, totalEnemies = 15, shotPhase, totalShot = 30, difficulty, displayScore, totalBackgrounds = 15, background;
/**
 * totalEnemyTypes bounds ordinary enemy types to 0..31, and chunkPhase cycles 0..4 over the
 * self-destruct chunk textures. totalFloaters sets how many floaters initFloaters builds and
 * updateFloaters walks, so it must change only together with a rebuild. messageTime counts down
 * the frames a message and portrait stay up.
 */
int totalEnemyTypes = 32, chunkPhase = 0, totalFloaters, maxDrones = 6, portalBackground, messageTime;
/**
 * Behaviour of each drone slot: 0 is the escort drone, and 1 to 3 are reinforcements with their
 * own steering gains and guns; see drone().
 */
int droneType[] = new int[maxDrones];
/**
 * shield is 1 when full and recharges toward 1; a bonus can raise it to 1.2, and below -.2 it
 * kills a drone or the player. shake is camera jitter capped at 2. backRotate is the background
 * spin direction, flipped at each portal. turretRange is how near an enemy must be to draw turret
 * fire.
 */
float shield, shake, backRotate, turretRange = 8;
/**
 * R, G and B tint the current background, floaters and wormhole enemies. The portal channels tint
 * the portal and its window and become R, G and B when a wormhole is left; each is rolled in
 * .5..1.
 */
float R, G, B, portalR, portalG, portalB;
/**
 * The three ordinary enemy types a sector spawns; enemy() rerolls one of them now and then, so the
 * mix shifts during play.
 */
int typeA, typeB, typeC;
Random random = new Random();
/**
 * Scratch mesh, reassigned before most geometry builds; a Geometry keeps whatever Box it was
 * given, so reassigning this field does not change existing sprites.
 */
Box box = new Box(1, 0, 1);
/**
 * subspace is true inside a wormhole, where nobody fires. atmosphere marks cloud sectors without
 * rocks. selfDestructed makes player shots deal 20 damage. bonusGlow tracks which frame of the
 * pickup's two-texture blink is showing.
 */
boolean playerDead, selfDestructed, atmosphere, menuOpen, bonusSpawned, rocksSpawned, bonusGlow, subspace, usingMouse;
/**
 * Text shown while messageTime is positive.
 */
String message;
/**
 * Per-slot enemy data sits in parallel arrays indexed 0..totalEnemies-1. playerShootSpeed is the
 * frame gap between cannon shots and playerShootTime the frames since the last one. menuTime
 * counts frames since the menu opened or the last purchase. playerDeadTime counts frames since
 * death, self-destruct or a crossing while dead.
 */
int droneHealth[] = new int[maxDrones], playerShootSpeed, menuTime, bonusType, totalBonus = 4, playerDeadTime, enemyType[] = new int[totalEnemies], enemyHealth[] = new int[totalEnemies], playerShootTime;
/**
 * The fire periods are shot gaps in frames, compared against the matching fire timers scaled by
 * timeMultiplier. The rock arrays are sized to rockiness each time rocks are spawned.
 */
int droneDeadTime[] = new int[maxDrones], rockType[], playerTurrets, droneFirePeriod[] = new int[maxDrones], droneFireTime[] = new int[maxDrones], enemyFirePeriod[] = new int[totalEnemies], enemyFireTime[] = new int[totalEnemies];
/**
 * playerTurretCooldown grows by playerTurrets each frame and releases a turret shot past 120.
 * rockiness is the number of rocks in the sector, 0 to 4.
 */
int playerTurretCooldown, rockiness;
/**
 * Static, so these outlast restartGame. topScore is the best single run and totalScore the banked
 * points spent in the menu. cost is the price of the next upgrade and doubles per purchase.
 * playerLevel, 0..8, counts bought upgrades and picks the player texture.
 */
public static int topScore = 0, playerLevel = 0, cost = 1000, totalScore;
/**
 * Hitbox values are radii for distance tests and also serve as sprite half-sizes. timeMultiplier
 * scales movement, spin and fire timers and is 1 at normal speed. playerRecharge is shield gained
 * per frame, and playerSpeed is units moved per frame.
 */
float droneHitbox[] = new float[maxDrones], enemyHitbox[] = new float[totalEnemies], enemyDeathAngular[] = new float[totalEnemies], playerRecharge, timeMultiplier, playerSpeed;
/**
 * Spin in radians per frame applied to drone wrecks and rocks.
 */
float droneDeathAngular[] = new float[maxDrones], rockSpin[];
/**
 * droneOffset is the point near the player that each drone steers toward, redrawn at random. The
 * death bumps are impulses added once to a velocity when their owner dies. playerTarget is where
 * the ship is heading, set by the mouse ray.
 */
Vector3f droneOffset[] = new Vector3f[maxDrones], enemyDeathBump[] = new Vector3f[totalEnemies], droneDeathBump[] = new Vector3f[maxDrones], playerTarget;
/**
 * portraitUp and portraitDown are the shown and hidden spots the portrait slides between, both set
 * by changePortrait. The floater arrays are rebuilt on each initFloaters call.
 */
Vector3f rockPosition[], rockVelocity[], portraitUp = new Vector3f(), portraitDown = new Vector3f(), floaterVelocity[], floaterPosition[];
/**
 * Position of the single pickup, replaced each time a new one spawns.
 */
Vector3f bonusPosition;
float floaterAngular[];
int score;
/**
 * Enemy and drone materials are per slot so each can be tinted on its own; an enemy's material is
 * swapped for a fresh one when that enemy dies.
 */
Material portalMat, backMat, windowMat, enemyMat[] = new Material[totalEnemies], droneMat[] = new Material[maxDrones], portraitMat, playerMat, shieldMat, bonusMat, rockMat[];
Material explosionMat[] = new Material[totalExplosions];
Geometry enemyGeo[] = new Geometry[totalEnemies], droneGeo[] = new Geometry[maxDrones], gridGeo, backGeo, portalGeo, windowGeo, playerGeo, portraitGeo, shieldGeo, bonusGeo, rockGeo[];
Geometry floaterGeo[];
/**
 * droneDead is also true for empty drone slots, so "not dead" means a drone the player owns,
 * either drawn or waiting to be spawned. enemySpawned marks a used enemy slot, whose enemyDead
 * says wreck or alive. playerShot tells which side a shot can hit.
 */
boolean droneSpawned[] = new boolean[maxDrones], droneDead[] = new boolean[maxDrones], enemySpawned[] = new boolean[totalEnemies], enemyDead[] = new boolean[totalEnemies], shotAlive[] = new boolean[totalShot], playerShot[] = new boolean[totalShot], rotatingEnemy[] = new boolean[totalEnemies], rockGlow[];
Geometry shotGeo[] = new Geometry[totalShot], explosionGeo[] = new Geometry[totalExplosions];
Vector3f playerPosition, portraitPosition, enemyPosition[] = new Vector3f[totalEnemies], enemyVelocity[] = new Vector3f[totalEnemies], droneVelocity[] = new Vector3f[maxDrones];
Texture tex;
float shotSpin[] = new float[totalShot], explosionSpin[] = new float[totalExplosions];
/**
 * portalPosition is the ring the player must fly within 4 units of to trigger portal().
 */
Vector3f shotPosition[] = new Vector3f[totalShot], shotVelocity[] = new Vector3f[totalShot], dronePosition[] = new Vector3f[maxDrones], portalPosition;
/**
 * text is the message line, scoreText the running score, and the rest are menu lines.
 */
BitmapText text, scoreText, costText, upgradeText, totalScoreText, topScoreText;
AudioNode sound;
Picture menu;
/**
 * Frames left for each explosion sprite, set to 20 when it is placed.
 */
int explosionLife[] = new int[totalExplosions];
/**
 * Homing enemies steer at the player instead of firing.
 */
boolean homingEnemy[] = new boolean[totalEnemies];
/**
 * Portrait variant 0..3 for the enemy, offset by 200 when a boss arrives and by 300 when one dies.
 */
int enemyPortrait[] = new int[totalEnemies];
/**
 * Frames since the enemy died; 0 marks the first dead frame, when the wreck texture is applied.
 */
int enemyDeadTime[] = new int[totalEnemies];
/**
 * An analog listener fires on every frame while the left button is held, so these handlers repeat
 * during one press; the menuTime and playerDeadTime thresholds keep a single hold from triggering
 * several actions.
 */
private AnalogListener analogListener = new AnalogListener() {
  @Override
  public void onAnalog(String name, float intensity, float tpf) {
    if (name.equals("Mouse")) {
      usingMouse = true;
      // Screen position in pixels, with y measured up from the bottom edge, so a small y is the
      // lower part of the screen.
      Vector2f click2d = inputManager.getCursorPosition();
      if (menuOpen) {
        // The bottom-right corner quits; on a 1920 by 1080 screen that is x above 1620 and y below
        // 300.
        if (click2d.y < settings.getHeight() * 300 / 1080 && click2d.x > settings.getWidth() * 1620 / 1920) {
          stop();
        } else if (click2d.y > settings.getHeight() * 960 / 1920) {
          if (menuTime > 60) {
            topScoreText.removeFromParent();
            totalScoreText.removeFromParent();
            costText.removeFromParent();
            upgradeText.removeFromParent();
            rootNode.attachChild(shieldGeo);
            playerGeo.setMesh(new Box(.6f, 0, .6f));
            menuOpen = false;
            menu.removeFromParent();
            // All bonuses for the current level are applied at once to the fresh values from
            // initVariables, so nothing stacks across runs. At level 8, for example, this leaves a
            // 12-frame cannon gap, 4 turrets, speed .25 and recharge .0015.
            switch (playerLevel) {
              case 1:
                playerShootSpeed -= 3;
                break;
              case 2:
                playerShootSpeed -= 6;
                break;
              case 3:
                playerShootSpeed -= 7;
                break;
              case 4:
                playerShootSpeed -= 8;
                break;
              case 5:
                playerShootSpeed -= 8;
                playerTurrets += 2;
                break;
              case 6:
                playerShootSpeed -= 8;
                playerTurrets += 4;
                break;
              case 7:
                playerShootSpeed -= 8;
                playerTurrets += 4;
                playerSpeed += .05f;
                break;
              case 8:
                playerShootSpeed -= 8;
                playerTurrets += 4;
                playerSpeed += .05f;
                playerRecharge += .0005f;
                break;
            }
          }
        } else if (click2d.y < settings.getHeight() * 960 / 1920 && menuTime > 30 && totalScore >= cost && playerLevel != 8) {
          playSound(8);
          totalScore -= cost;
          playerLevel++;
          cost *= 2;
          // Shows the bought level on the ship, since player textures are loaded by level number.
          tex = assetManager.loadTexture("Textures/Player/player" + playerLevel + ".png");
          tex.setMagFilter(MagFilter.Nearest);
          playerMat.setTexture("ColorMap", tex);
          menuTime = 0;
        }
      } else if (playerDead && playerDeadTime > 60) {
        if (selfDestructed) {
          if (playerDeadTime > 120) {
            restartGame();
          }
        } else {
          tex = assetManager.loadTexture("Textures/Player/fireball.png");
          tex.setMagFilter(MagFilter.Nearest);
          playerMat.setTexture("ColorMap", tex);
          playerDeadTime = 0;
          selfDestructed = true;
          timeMultiplier -= .3f;
          for (int i = 0; i < 5; i++) {
            shoot(true, playerPosition, Vector3f.ZERO, -100);
          }
        }
      } else {
        // While alive, the cannon fires once the time-scaled wait passes; a 20-frame gap at
        // timeMultiplier .5 needs playerShootTime above 40. There is no firing in a wormhole.
        if (!subspace && playerShootTime * timeMultiplier > playerShootSpeed) {
          shoot(true, playerPosition, new Vector3f(-1, 0, 0), -1);
          playerShootTime = 0;
        }
        // The cursor is cast from the near plane at depth 0 toward the far plane at depth 1 and
        // tested with collideWith against gridGeo, a 200 by 200 flat box through the origin, to
        // find the point under the cursor on the play plane.
        CollisionResults results = new CollisionResults();
        Vector3f click3d = cam.getWorldCoordinates(new Vector2f(click2d.x, click2d.y), 0f).clone();
        Vector3f dir = cam.getWorldCoordinates(new Vector2f(click2d.x, click2d.y), 1f).subtractLocal(click3d);
        Ray ray = new Ray(click3d, dir);
        gridGeo.collideWith(ray, results);
        if (results.size() > 0) {
          // The ship heads for a point 3 units toward -x from the cursor, which is up-screen, so
          // the ship sits above the pointer.
          playerTarget.set(results.getClosestCollision().getContactPoint().add(targetOffset));
        }
      }
    }
  }
};
Vector3f targetOffset = new Vector3f(-3, 0, 0);
/**
 * Camera height used by updatePlayer on every play frame; initInterface places the camera at 20
 * before then.
 */
float cameraDistance = 35;

/**
 * Game speed is counted per frame rather than per second, so the 30 fps cap sets how fast
 * everything moves; the game pauses when the window loses focus.
 */
public static void main(String[] args) {
  Main app = new Main();
  AppSettings settings = new AppSettings(false); // "true": load default settings first

  app.setPauseOnLostFocus(true);
  settings.setFrameRate(30);
  settings.setSamples(0);
  settings.setVSync(true);
  app.setSettings(settings);
  app.start();
}

/**
 * Also called by restartGame. initInterface must run before initBackground, because changePortrait
 * there recolours the message text. initVariables must run before initPlayer and initFloaters,
 * which read the menuOpen, totalFloaters and mode flags it resets.
 */
@Override
public void simpleInitApp() {
  rootNode.detachAllChildren();
  guiNode.detachAllChildren();
  initObjects();
  initVariables();
  initInterface();
  initBackground();
  initPlayer();
  initFloaters();
  initObjects();
}

/**
 * Resets per-run state and leaves the static upgrade and score fields alone. Only drone slots 0
 * and 1 start alive, as type 0 escort drones; the rest are marked dead, so drone() ignores them
 * until they are revived.
 */
public void initVariables() {
  atmosphere = false;
  subspace = false;
  selfDestructed = false;
  for (int i = 0; i < maxDrones; i++) {
    droneSpawned[i] = false;
    droneDead[i] = true;
  }
  droneDead[0] = false;
  droneDead[1] = false;
  droneType[0] = 0;
  droneType[1] = 0;
  backRotate = 1;
  shake = 0;
  // Rolls 0 to 4 rocks with five floaters per rock; rockiness 3 gives 15 floaters.
  rockiness = random.nextInt(5);
  rocksSpawned = false;
  totalFloaters = rockiness * 5;
  timeMultiplier = 1;
  playerSpeed = .2f;
  playerRecharge = .001f;
  menuTime = 0;
  menuOpen = true;
  time = 0;
  difficulty = 0;
  score = 0;
  displayScore = 0;
  // Rebuilds the 10 explosion sprites; the location argument is ignored when init is true.
  explosion(true, Vector3f.ZERO);
  typeA = random.nextInt(totalEnemyTypes);
  typeB = random.nextInt(totalEnemyTypes);
  typeC = random.nextInt(totalEnemyTypes);
  messageTime = 0;

  bonusSpawned = false;

  R = 1;
  G = 1;
  B = 1;
  // Tint of the next sector, each channel in .5..1.
  portalR = random.nextFloat() * .5f + .5f;
  portalG = random.nextFloat() * .5f + .5f;
  portalB = random.nextFloat() * .5f + .5f;

  // Index of the first sector's background texture; portal() later replaces it with
  // portalBackground.
  background = 100;
  portalBackground = random.nextInt(totalBackgrounds);

  playerDeadTime = 0;
  playerTurrets = 0;
  playerShootTime = 0;
  playerTurretCooldown = 0;
  for (int i = 0; i < totalEnemies; i++) {
    enemySpawned[i] = false;
  }
  shotPhase = 0;
  for (int i = 0; i < totalShot; i++) {
    shotAlive[i] = false;
  }
  playerDead = false;
  shield = 1;
  playerPosition = new Vector3f(0, 0, 0);
  playerTarget = new Vector3f(0, 0, 0);
  playerShootSpeed = 20;
  // The first portal starts 200 units up-screen. Drifting at .1 per frame, it reaches the player's
  // zone near x -18 after roughly 1800 frames at full time speed.
  portalPosition = new Vector3f(-200, -3, random.nextFloat() * 15 - 7.5f);
}

/**
 * Each enemy slot gets a Geometry and a Material that persist; shots get only a Geometry, whose
 * mesh and material are set when they fire. gridGeo is the pick plane for the mouse ray and is
 * used only through collideWith.
 */
public void initObjects() {
  for (int i = 0; i < totalEnemies; i++) {
    enemyMat[i] = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
    enemyMat[i].getAdditionalRenderState().setDepthWrite(false);
    enemyMat[i].getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
    enemyMat[i].getAdditionalRenderState().setAlphaTest(true);
    enemyGeo[i] = new Geometry("A Textured Box", box);
    enemyGeo[i].setMaterial(enemyMat[i]);
    enemyGeo[i].setQueueBucket(Bucket.Transparent);
  }

  for (int i = 0; i < totalShot; i++) {
    shotGeo[i] = new Geometry("A Textured Box", box);
    shotGeo[i].setQueueBucket(Bucket.Transparent);
  }
  gridGeo = new Geometry("A Textured Box", new Box(100, 0, 100));
}

/**
 * Switches between normal space and a wormhole each time the player reaches the portal, then
 * rebuilds the scene for the new place.
 */
public void portal() {
  // Leaving a wormhole: the sector shown in the portal window becomes current and takes its tint
  // and background. Fresh enemy types, the next portal's tint and background are rolled, and the
  // next portal is set 200 units out.
  if (subspace) {
    typeA = random.nextInt(totalEnemyTypes);
    typeB = random.nextInt(totalEnemyTypes);
    typeC = random.nextInt(totalEnemyTypes);
    R = portalR;
    G = portalG;
    B = portalB;
    background = portalBackground;
    portalPosition = new Vector3f(-200, -2, random.nextFloat() * 15 - 7.5f);
    portalBackground = random.nextInt(totalBackgrounds);

    portalR = random.nextFloat() * .5f + .5f;
    portalG = random.nextFloat() * .5f + .5f;
    portalB = random.nextFloat() * .5f + .5f;
    subspace = false;
    // Background indexes 12 to 14 are cloud sectors with no rocks and 10 to 29 cloud floaters; the
    // others get 0..4 rocks with five floaters each.
    if (background > 11) {
      rockiness = 0;
      totalFloaters = random.nextInt(20) + 10;
      atmosphere = true;
    } else {
      atmosphere = false;
      rockiness = random.nextInt(5);
      totalFloaters = rockiness * 5;
    }
  } else {
    // Entering a wormhole: one random channel is boosted to .8..1 and the other two set to
    // .5..0.7. The exit portal sits only 60 units out, with 30 floaters and no rocks.
    switch (random.nextInt(3)) {
      case 0:
        R = random.nextFloat() * .2f + .8f;
        G = random.nextFloat() * .2f + .5f;
        B = random.nextFloat() * .2f + .5f;
        break;
      case 1:
        G = random.nextFloat() * .2f + .8f;
        R = random.nextFloat() * .2f + .5f;
        B = random.nextFloat() * .2f + .5f;
        break;
      case 2:
        B = random.nextFloat() * .2f + .8f;
        G = random.nextFloat() * .2f + .5f;
        R = random.nextFloat() * .2f + .5f;
        break;
    }
    portalPosition = new Vector3f(-60, -2, random.nextFloat() * 15 - 7.5f);
    rockiness = 0;
    totalFloaters = 30;
    subspace = true;
    atmosphere = false;
  }
  // Every transition reverses the background spin, shakes the camera, lowers difficulty by one and
  // awards 1000 points.
  backRotate *= -1;
  shake = 1.5f;
  rocksSpawned = false;
  playSound(7);
  difficulty--;
  score += 1000;
  // Everything is detached, explosions and sound included, and the slot flags are cleared so each
  // subsystem rebuilds on its next call. Alive drones respawn near the player, enemies refill,
  // shots restart from slot 0, and rocks() builds a new set sized by the new rockiness.
  rootNode.detachAllChildren();
  for (int i = 0; i < maxDrones; i++) {
    droneSpawned[i] = false;
  }
  initBackground();
  initPlayer();
  initFloaters();
  bonusSpawned = false;
  for (int i = 0; i < totalEnemies; i++) {
    enemySpawned[i] = false;
  }
  shotPhase = 0;
  for (int i = 0; i < totalShot; i++) {
    shotAlive[i] = false;
  }
  // The moving portal can still reach a dead player. That crossing gets the message ending in dots
  // and a reset playerDeadTime, which postpones the automatic restart at 800 frames.
  if (playerDead) {
    changePortrait(100);
    messageTime = 300;
    if (subspace) {
      message = "WORMHOLE ENTERED...";
    } else {
      message = "WORMHOLE CROSSED...";
    }
    playerDeadTime = 0;
    playSound(11);
  } else {
    changePortrait(1);
    messageTime = 120;
    if (subspace) {
      message = "WORMHOLE ENTERED!";
    } else {
      message = "WORMHOLE CROSSED!";
    }
  }
}

/**
 * Keeps at most one pickup. With none, it spawns one 100 units up-screen at a random z within 7
 * and with a random type 0..3. With one, it collects it within 2 units of a live player, drifts it
 * .1 per scaled frame, drops it past x 15 and blinks it.
 */
public void bonus() {
  if (bonusSpawned) {
    if (playerPosition.distance(bonusPosition) < 2 && !playerDead) {
      score += 100;
      bonusSpawned = false;
      rootNode.detachChild(bonusGeo);
      playSound(6);
      // Type 0 sets the shield to 1.2. Type 1 shortens the cannon gap by one frame down to 5 and
      // then adds turrets; from 20 it takes 15 pickups before turrets start. Type 2 adds engine
      // speed until .3 and then shield recharge. Type 3 revives a drone.
      switch (bonusType) {
        case 0:
          changePortrait(1);
          shield = 1.2f;
          message = "SHIELDS POWERED UP!";
          messageTime = 120;
          break;
        case 1:
          changePortrait(1);
          if (playerShootSpeed > 5) {
            playerShootSpeed -= 1;
            message = "CANNONS UPGRADED!";
            messageTime = 120;
          } else {
            playerTurrets += 1;
            message = "TURRETS UPGRADED!";
            messageTime = 120;
          }
          break;
        case 2:
          changePortrait(1);
          if (playerSpeed < .3f) {
            playerSpeed += .01f;
            message = "ENGINES UPGRADED!";
            messageTime = 120;
          } else {
            playerRecharge += .0001f;
            message = "SHIELDS UPGRADED!";
            messageTime = 120;
          }
          break;
        case 3:
          // Only the first dead slot is revived, as an escort drone, and a wreck still shown there
          // is detached so drone() builds it fresh next frame. With no dead slot, the pickup still
          // scores and plays its sound.
          for (int i = 0; i < maxDrones; i++) {
            if (droneDead[i]) {
              changePortrait(0);
              droneDead[i] = false;
              droneType[i] = 0;
              if (droneSpawned[i]) {
                rootNode.detachChild(droneGeo[i]);
                droneSpawned[i] = false;
              }
              message = "DRONE RECOVERED!";
              messageTime = 160;
              break;
            }
          }
          break;
        default:
          break;
      }
    }

    if (bonusPosition.x > 15) {
      bonusPosition = new Vector3f(-100, 0, random.nextFloat() * 14 - 7);
      bonusSpawned = false;
      rootNode.detachChild(bonusGeo);
    } else {
      bonusPosition.addLocal(.1f * timeMultiplier, 0, 0);
    }
    // Every 20 frames, at time 10 mod 20, the texture swaps between the normal and glow files.
    if (time % 20 == 10) {
      if (bonusGlow) {
        bonusGlow = false;
        tex = assetManager.loadTexture("Textures/Bonus/bonus" + bonusType + ".png");
        tex.setMagFilter(MagFilter.Nearest);
        bonusMat.setTexture("ColorMap", tex);
      } else {
        bonusGlow = true;
        tex = assetManager.loadTexture("Textures/Bonus/bonusGlow" + bonusType + ".png");
        tex.setMagFilter(MagFilter.Nearest);
        bonusMat.setTexture("ColorMap", tex);
      }
    }
    bonusGeo.rotate(0, .1f, 0);
    bonusGeo.setLocalTranslation(bonusPosition);
  } else {
    bonusGlow = false;
    bonusType = random.nextInt(totalBonus);
    box = new Box(.6f, 0, .6f);
    bonusPosition = new Vector3f(-100, 0, random.nextFloat() * 14 - 7);
    bonusGeo = new Geometry("A Textured Box", box);
    bonusMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
    tex = assetManager.loadTexture("Textures/Bonus/bonus" + bonusType + ".png");
    tex.setMagFilter(MagFilter.Nearest);
    bonusMat.setTexture("ColorMap", tex);
    bonusMat.getAdditionalRenderState().setDepthWrite(false);
    bonusMat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
    bonusMat.getAdditionalRenderState().setAlphaTest(true);
    bonusGeo.setMaterial(bonusMat);
    bonusGeo.setLocalTranslation(bonusPosition);
    bonusGeo.setQueueBucket(Bucket.Transparent);
    rootNode.attachChild(bonusGeo);
    bonusSpawned = true;
  }
}

/**
 * The arrays are resized to totalFloaters, so callers set it and the mode flags first, and clear
 * rootNode beforehand because old floater sprites are not detached here. Space floaters start 25
 * to 55 units up-screen, 3 to 10 below the plane, with random spin. Clouds are larger, unspun, and
 * span from 5 above to 10 below.
 */
public void initFloaters() {
  floaterGeo = new Geometry[totalFloaters];
  floaterPosition = new Vector3f[totalFloaters];
  floaterAngular = new float[totalFloaters];
  floaterVelocity = new Vector3f[totalFloaters];
  for (int i = 0; i < totalFloaters; i++) {

    if (atmosphere) {
      floaterAngular[i] = 0;
      floaterPosition[i] = new Vector3f(-25 - random.nextFloat() * 30, 5 - random.nextFloat() * 15, random.nextFloat() * 15 - 7.5f);
      floaterVelocity[i] = new Vector3f(.08f + random.nextFloat() * .15f, 0, 0);
      box = new Box(5, 0, 2.5f);
    } else {
      floaterAngular[i] = random.nextFloat() * .4f - .2f;
      floaterPosition[i] = new Vector3f(-25 - random.nextFloat() * 30, -3 - random.nextFloat() * 7, random.nextFloat() * 15 - 7.5f);
      floaterVelocity[i] = new Vector3f(.1f + random.nextFloat() * .15f, 0, random.nextFloat() * .05f - .025f);
      box = new Box(.5f, 0, .5f);
    }

    floaterGeo[i] = new Geometry("A Textured Box", box);
    Material floaterMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
    // Wormhole floaters are used in subspace, clouds in atmosphere sectors, and otherwise the
    // space floater set; all take the sector tint, wormhole ones at half opacity.
    if (subspace) {
      tex = assetManager.loadTexture("Textures/Wormhole/floater" + random.nextInt(5) + ".png");
    } else if (atmosphere) {
      tex = assetManager.loadTexture("Textures/Clouds/cloud" + random.nextInt(10) + ".png");
    } else {
      tex = assetManager.loadTexture("Textures/Floaters/floater" + random.nextInt(9) + ".png");
    }
    tex.setMagFilter(MagFilter.Nearest);
    floaterMat.setTexture("ColorMap", tex);
    floaterMat.getAdditionalRenderState().setDepthWrite(false);
    floaterMat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
    floaterMat.getAdditionalRenderState().setAlphaTest(true);
    if (subspace) {
      floaterMat.setColor("Color", new ColorRGBA(R, G, B, .5f));
    } else if (atmosphere) {
      floaterMat.setColor("Color", new ColorRGBA(R, G, B, .8f));
    } else {
      floaterMat.setColor("Color", new ColorRGBA(R, G, B, .8f));
    }
    floaterGeo[i].setMaterial(floaterMat);
    floaterGeo[i].setLocalTranslation(floaterPosition[i]);
    floaterGeo[i].setQueueBucket(Bucket.Transparent);
    rootNode.attachChild(floaterGeo[i]);
  }
}

/**
 * While the menu is open, the ship is drawn at twice size with a 1.2 half-width, and starting a
 * run sets it to .6. The texture follows state: a fireball after self-destruct, the wreck after
 * death, and otherwise the current level. The shield sprite is built every time but attached only
 * during live play.
 */
public void initPlayer() {
  if (menuOpen) {
    playerGeo = new Geometry("A Textured Box", new Box(1.2f, 0, 1.2f));
  } else {
    playerGeo = new Geometry("A Textured Box", new Box(.6f, 0, .6f));
  }
  playerMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
  if (selfDestructed) {
    tex = assetManager.loadTexture("Textures/Player/fireball.png");
  } else if (playerDead) {
    tex = assetManager.loadTexture("Textures/Player/playerDead" + playerLevel + ".png");
  } else {
    tex = assetManager.loadTexture("Textures/Player/player" + playerLevel + ".png");
  }
  tex.setMagFilter(MagFilter.Nearest);
  playerMat.setTexture("ColorMap", tex);
  playerMat.getAdditionalRenderState().setDepthWrite(false);
  playerMat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
  playerMat.getAdditionalRenderState().setAlphaTest(true);
  playerGeo.setMaterial(playerMat);
  playerGeo.setLocalTranslation(playerPosition);
  playerGeo.setQueueBucket(Bucket.Transparent);
  rootNode.attachChild(playerGeo);

  box = new Box(.9f, 0, .9f);
  shieldGeo = new Geometry("A Textured Box", box);
  shieldMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
  tex = assetManager.loadTexture("Textures/shield.png");
  tex.setMagFilter(MagFilter.Nearest);
  shieldMat.setColor("Color", new ColorRGBA(1, 1, 1, .5f));
  shieldMat.setTexture("ColorMap", tex);
  shieldMat.getAdditionalRenderState().setDepthWrite(false);
  shieldMat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
  shieldMat.getAdditionalRenderState().setAlphaTest(true);
  shieldGeo.setMaterial(shieldMat);
  // The shield is drawn .1 above the ship's plane.
  shieldGeo.setLocalTranslation(playerPosition.add(0, .1f, 0));
  shieldGeo.setQueueBucket(Bucket.Transparent);
  if (!menuOpen && !playerDead) {
    rootNode.attachChild(shieldGeo);
  }
}

/**
 * The camera looks straight down with -x as screen up, so enemies spawned at negative x enter from
 * the top and drift down, and player shots with -x velocity travel up. Text sizes scale with
 * screen width over 1080.
 */
public void initInterface() {

  setDisplayStatView(false);
  setDisplayFps(false);

  cam.setLocation(new Vector3f(0, 20, 0));
  cam.lookAt(Vector3f.ZERO, Vector3f.UNIT_X.negate());
  flyCam.setEnabled(false);
  // The left button drives all input through the analog listener, which repeats every frame while
  // the button is held.
  inputManager.addMapping("Mouse", new MouseButtonTrigger(MouseInput.BUTTON_LEFT));
  inputManager.addListener(analogListener, "Mouse");
  guiFont = assetManager.loadFont("Interface/HUD.fnt");
  text = new BitmapText(guiFont, false);
  // On a 1080-wide screen the message text is .4 of the font's rendered size; on a 2160-wide
  // screen it is .8.
  text.setSize(guiFont.getCharSet().getRenderedSize() * .4f * settings.getWidth() / 1080);
  text.setColor(new ColorRGBA(0, 1, 0, 1));
  text.setLocalTranslation(settings.getWidth() / 2 - text.getLineWidth() / 2, settings.getHeight() / 2, 0);
  guiNode.attachChild(text);

  scoreText = new BitmapText(guiFont, false);
  scoreText.setSize(guiFont.getCharSet().getRenderedSize() * .8f * settings.getWidth() / 1080);
  scoreText.setColor(new ColorRGBA(1, 1, 1, 1));
  scoreText.setLocalTranslation(settings.getWidth() / 2 - scoreText.getLineWidth() / 2, scoreText.getLineHeight(), 0);
  guiNode.attachChild(scoreText);

  costText = new BitmapText(guiFont, false);
  costText.setSize(guiFont.getCharSet().getRenderedSize() * .6f * settings.getWidth() / 1080);
  costText.setColor(new ColorRGBA(0, 1, 0, 1));
  costText.setLocalTranslation(settings.getWidth() / 2 - costText.getLineWidth() / 2, costText.getLineHeight(), 0);
  guiNode.attachChild(costText);

  totalScoreText = new BitmapText(guiFont, false);
  totalScoreText.setSize(guiFont.getCharSet().getRenderedSize() * .6f * settings.getWidth() / 1080);
  totalScoreText.setColor(new ColorRGBA(0, 1, 0, 1));
  totalScoreText.setLocalTranslation(settings.getWidth() / 2 - totalScoreText.getLineWidth() / 2, totalScoreText.getLineHeight(), 0);
  guiNode.attachChild(totalScoreText);

  topScoreText = new BitmapText(guiFont, false);
  topScoreText.setSize(guiFont.getCharSet().getRenderedSize() * .6f * settings.getWidth() / 1080);
  topScoreText.setColor(new ColorRGBA(0, 1, 0, 1));
  topScoreText.setLocalTranslation(settings.getWidth() / 2 - topScoreText.getLineWidth() / 2, topScoreText.getLineHeight(), 0);
  guiNode.attachChild(topScoreText);

  upgradeText = new BitmapText(guiFont, false);
  upgradeText.setSize(guiFont.getCharSet().getRenderedSize() * .9f * settings.getWidth() / 1080);
  upgradeText.setColor(new ColorRGBA(0, 1, 0, 1));
  upgradeText.setLocalTranslation(settings.getWidth() / 2 - upgradeText.getLineWidth() / 2, upgradeText.getLineHeight(), 0);
  guiNode.attachChild(upgradeText);

  // Full-screen menu picture placed at z -1, behind the menu texts at z 0.
  menu = new Picture("HUD Picture");
  menu.setImage(assetManager, "Textures/menu.png", true);
  menu.setWidth(settings.getWidth() * 1080 / 1080);
  menu.setHeight(settings.getHeight() * 1920 / 1920);
  menu.setLocalTranslation(0, 0, -1);
  guiNode.attachChild(menu);
}

/**
 * Builds the sector's scenery: the background plane, the portal ring, the portal window and the
 * portrait. The portal and window read portalPosition and the next sector's tint and background,
 * so portal() updates those before calling this.
 */
public void initBackground() {
  // The background is 52 units square at y -10 and sits in the Sky bucket, which draws behind
  // everything else; wormholes pick one of five wormhole backgrounds at random.
  box = new Box(26, 0, 26);
  backGeo = new Geometry("A Textured Box", box);
  backMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
  if (subspace) {
    tex = assetManager.loadTexture("Textures/Backgrounds/wormhole" + random.nextInt(5) + ".png");
  } else {
    tex = assetManager.loadTexture("Textures/Backgrounds/back" + background + ".png");
  }
  tex.setMagFilter(MagFilter.Nearest);
  tex.setMinFilter(Texture.MinFilter.NearestNoMipMaps);
  backMat.setTexture("ColorMap", tex);
  backGeo.setQueueBucket(Bucket.Sky);
  backMat.getAdditionalRenderState().setDepthWrite(false);
  backMat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
  backMat.getAdditionalRenderState().setAlphaTest(true);
  if (subspace) {
    backMat.setColor("Color", new ColorRGBA(R, G, B, 1));
  } else {
    backMat.setColor("Color", new ColorRGBA(R, G, B, 1));
  }
  backGeo.setMaterial(backMat);
  backGeo.rotate(0, (float) (Math.PI / 2), 0);
  backGeo.setLocalTranslation(Vector3f.ZERO.add(0, -10, 0));
  rootNode.attachChild(backGeo);

  box = new Box(3, 0, 3);
  portalGeo = new Geometry("A Textured Box", box);
  portalMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
  tex = assetManager.loadTexture("Textures/portal.png");
  tex.setMagFilter(MagFilter.Nearest);
  portalMat.setTexture("ColorMap", tex);
  portalMat.setColor("Color", new ColorRGBA(portalR, portalG, portalB, 1));
  portalMat.getAdditionalRenderState().setDepthWrite(false);
  portalMat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
  portalMat.getAdditionalRenderState().setAlphaTest(true);
  portalGeo.setMaterial(portalMat);
  portalGeo.setLocalTranslation(portalPosition);
  portalGeo.setQueueBucket(Bucket.Transparent);
  rootNode.attachChild(portalGeo);

  // The window is slightly smaller than the ring, offset .05 down and .1 along z, and shows the
  // next sector's background in that sector's tint.
  box = new Box(2.05f, 0, 2.05f);
  windowGeo = new Geometry("A Textured Box", box);
  windowMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
  tex = assetManager.loadTexture("Textures/Backgrounds/back" + portalBackground + ".png");
  tex.setMagFilter(MagFilter.Nearest);
  windowMat.setTexture("ColorMap", tex);
  windowMat.setColor("Color", new ColorRGBA(portalR, portalG, portalB, 1));
  windowMat.getAdditionalRenderState().setDepthWrite(false);
  windowMat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
  windowMat.getAdditionalRenderState().setAlphaTest(true);
  windowGeo.setMaterial(windowMat);
  windowGeo.setLocalTranslation(portalPosition.add(0, -.05f, .1f));
  windowGeo.setQueueBucket(Bucket.Transparent);
  rootNode.attachChild(windowGeo);

  // portraitPosition must exist before changePortrait, which moves it to the hidden spot;
  // changePortrait also needs portraitMat, made just below.
  box = new Box(2.5f, 0, 2.5f);
  portraitPosition = new Vector3f(5, 5, -10);
  portraitGeo = new Geometry("A Textured Box", box);
  portraitMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
  changePortrait(1);
  portraitMat.getAdditionalRenderState().setDepthWrite(false);
  portraitMat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
  portraitMat.getAdditionalRenderState().setAlphaTest(true);
  portraitGeo.setMaterial(portraitMat);
  portraitGeo.setLocalTranslation(portraitPosition);
  portraitGeo.setQueueBucket(Bucket.Transparent);
  portraitGeo.rotate(0, 0, 0);
  rootNode.attachChild(portraitGeo);
}

/**
 * Banks the run's score into totalScore, raises topScore if beaten, then reinitialises everything,
 * which reopens the menu.
 */
public void restartGame() {
  totalScore += score;
  if (score > topScore) {
    topScore = score;
  }
  simpleInitApp();
}

/**
 * Runs each frame while the menu is open; menuTime gates the listener's start and buy clicks.
 */
public void menuUpdate() {
  menuTime++;
  // The label names what the next purchase gives, matching the listener's switch. Levels 1 to 4
  // speed up the guns, 5 and 6 add turrets, 7 adds engine speed and 8 adds shield recharge; at
  // level 8 nothing is left.
  switch (playerLevel) {
    case 0:
      upgradeText.setText("UPGRADE GUNS");
      break;
    case 1:
      upgradeText.setText("UPGRADE GUNS");
      break;
    case 2:
      upgradeText.setText("UPGRADE GUNS");
      break;
    case 3:
      upgradeText.setText("UPGRADE GUNS");
      break;
    case 4:
      upgradeText.setText("UPGRADE TURRETS");
      break;
    case 5:
      upgradeText.setText("UPGRADE TURRETS");
      break;
    case 6:
      upgradeText.setText("UPGRADE ENGINE");
      break;
    case 7:
      upgradeText.setText("UPGRADE SHIELD");
      break;
    case 8:
      upgradeText.setText(" ");
      break;
  }
  // Rows are placed by fractions of the height measured from the bottom: the upgrade label at .3,
  // the cost just under a quarter, total points below that, and the top score near .77.
  upgradeText.setLocalTranslation(settings.getWidth() / 2 - upgradeText.getLineWidth() / 2, 1.2f * settings.getHeight() / 4, 0);

  if (playerLevel != 8) {
    costText.setText("COST TO UPGRADE: " + cost);
  } else {
    costText.setText("SHIP FULLY UPGRADED!");
  }
  costText.setLocalTranslation(settings.getWidth() / 2 - costText.getLineWidth() / 2, settings.getHeight() / 4 - costText.getLineHeight(), 0);

  totalScoreText.setText("TOTAL POINTS: " + totalScore);
  totalScoreText.setLocalTranslation(settings.getWidth() / 2 - totalScoreText.getLineWidth() / 2, settings.getHeight() / 4 - costText.getLineHeight() - totalScoreText.getLineHeight(), 0);

  topScoreText.setText("TOP SCORE: " + topScore);
  topScoreText.setLocalTranslation(settings.getWidth() / 2 - topScoreText.getLineWidth() / 2, 2.3f * settings.getHeight() / 3, 0);

}

/**
 * The play order per frame is fixed: pickups and enemies advance before the player moves and
 * collides, shots move and hit after that, then scenery, explosions, rocks and drones follow. A
 * dead player restarts automatically once playerDeadTime passes 800, unless a click restarts the
 * run first.
 */
@Override
public void simpleUpdate(float tpf) {
  inputManager.getCursorPosition();
  if (menuOpen) {

    menuUpdate();
  } else {
    bonus();
    enemy();
    updateInterface();
    updatePlayer();
    updateShots();
    updateFloaters();
    explosionUpdate();
    rocks();
    drone();

    if (playerDead && playerDeadTime > 800) {
      restartGame();
    }
  }
}

@Override
public void simpleRender(RenderManager rm) {
}

/**
 * Rocks exist only while rocksSpawned is set. The first call after a reset or portal builds
 * rockiness of them, and later calls move them. Each starts 20 to 40 units to one side on x and
 * flies at the player's position of that moment at .05 to .15 per frame, scaled by timeMultiplier.
 * A rock more than 100 units from the player is relaunched the same way.
 */
public void rocks() {
  if (rocksSpawned) {
    for (int i = 0; i < rockiness; i++) {
      // Rocks blink every 20 frames between their normal and glow textures.
      if (time % 20 == 0) {
        if (rockGlow[i]) {
          rockGlow[i] = false;
          tex = assetManager.loadTexture("Textures/Rocks/rock" + rockType[i] + ".png");
          tex.setMagFilter(MagFilter.Nearest);
          rockMat[i].setTexture("ColorMap", tex);
        } else {
          rockGlow[i] = true;
          tex = assetManager.loadTexture("Textures/Rocks/rockGlow" + rockType[i] + ".png");
          tex.setMagFilter(MagFilter.Nearest);
          rockMat[i].setTexture("ColorMap", tex);
        }
      }
      if (rockPosition[i].distance(playerPosition) > 100) {
        if (random.nextBoolean()) {
          rockPosition[i] = new Vector3f(random.nextFloat() * 20 + 20, random.nextFloat() * 5 - 5, random.nextFloat() * 20 - 10);
        } else {
          rockPosition[i] = new Vector3f(-20 - random.nextFloat() * 20, random.nextFloat() * 5 - 5, random.nextFloat() * 20 - 10);
        }
        rockVelocity[i] = new Vector3f(playerPosition.subtract(rockPosition[i]).normalize().mult(random.nextFloat() * .1f + .05f));
      } else {
        rockPosition[i].addLocal(rockVelocity[i].mult(timeMultiplier));
        rockGeo[i].rotate(0, rockSpin[i] * timeMultiplier, 0);
        rockGeo[i].setLocalTranslation(rockPosition[i]);
        // Contact within 1.5 costs .05 shield and adds shake on every frame of overlap, so a long
        // graze hurts more.
        if (playerPosition.distance(rockPosition[i]) < 1.5f && !playerDead) {
          playSound(2);
          shake += .05f;
          shield -= .05f;
        }

        // Rocks kill any live enemy they touch, without scoring.
        for (int j = 0; j < totalEnemies; j++) {
          if (enemyPosition[j].distance(rockPosition[i]) < 1.5f && !enemyDead[j]) {
            playSound(3);
            enemyDead[j] = true;
          }
        }
      }
    }

  } else {
    rocksSpawned = true;
    rockPosition = new Vector3f[rockiness];
    rockVelocity = new Vector3f[rockiness];
    rockGeo = new Geometry[rockiness];
    rockMat = new Material[rockiness];
    rockSpin = new float[rockiness];
    rockType = new int[rockiness];
    rockGlow = new boolean[rockiness];
    for (int i = 0; i < rockiness; i++) {
      rockType[i] = random.nextInt(10);
      rockSpin[i] = random.nextFloat() * .1f - .05f;
      box = new Box(1.5f, 0, 1.5f);
      rockGeo[i] = new Geometry("A Textured Box", box);
      rockMat[i] = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
      tex = assetManager.loadTexture("Textures/Rocks/rock" + rockType[i] + ".png");
      tex.setMagFilter(MagFilter.Nearest);
      rockMat[i].setColor("Color", new ColorRGBA(1, 1, 1, 1));
      rockMat[i].setTexture("ColorMap", tex);
      rockMat[i].getAdditionalRenderState().setDepthWrite(false);
      rockMat[i].getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
      rockMat[i].getAdditionalRenderState().setAlphaTest(true);
      rockGeo[i].setMaterial(rockMat[i]);

      if (random.nextBoolean()) {
        rockPosition[i] = new Vector3f(random.nextFloat() * 20 + 20, random.nextFloat() * 5 - 5, random.nextFloat() * 20 - 10);
      } else {
        rockPosition[i] = new Vector3f(-20 - random.nextFloat() * 20, random.nextFloat() * 5 - 5, random.nextFloat() * 20 - 10);
      }
      rockVelocity[i] = new Vector3f(playerPosition.subtract(rockPosition[i]).normalize().mult(random.nextFloat() * .1f + .05f));
      rockGeo[i].setLocalTranslation(rockPosition[i]);
      rockGeo[i].setQueueBucket(Bucket.Transparent);
      rootNode.attachChild(rockGeo[i]);
    }

  }
}

/**
 * Each slot is empty, alive or a wreck. Empty slots are refilled the same frame. Live enemies
 * advance, may home or fire, and leave past x 15. Wrecks tumble, burn and can destroy one more
 * live enemy per frame until 240 scaled frames pass.
 */
public void enemy() {
  for (int i = 0; i < totalEnemies; i++) {
    if (enemySpawned[i]) {
      if (enemyDead[i]) {
        // On the first dead frame, enemies with a hitbox above 2, which only types 100 to 106
        // have, show a death portrait and line and give 500 points. The death bump is added, and a
        // new material with the wreck texture replaces the slot's, staying with the slot for its
        // next occupant.
        if (enemyDeadTime[i] == 0) {
          if (enemyHitbox[i] > 2) {
            changePortrait(enemyPortrait[i] + 300);
            messageTime = 240;
            switch (random.nextInt(5)) {
              case 0:
                message = "IT BURNS!";
                break;
              case 1:
                message = "ABANDON SHIP!";
                break;
              case 2:
                message = "MY CARAPACE!";
                break;
              case 3:
                message = "AVENGE ME GORBGLOK!";
                break;
              case 4:
                message = "MURGH WHY?!";
                break;
            }
            playSound(12);
            score += 500;
          }
          enemyVelocity[i].addLocal(enemyDeathBump[i]);
          enemyMat[i] = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
          switch (enemyType[i]) {
            case 0:
              tex = assetManager.loadTexture("Textures/Enemies/fighterDead.png");
              break;
            case 1:
              tex = assetManager.loadTexture("Textures/Enemies/bomberdead.png");
              break;
            case 2:
              tex = assetManager.loadTexture("Textures/Enemies/bigbomberdead.png");
              break;
            case 3:
              tex = assetManager.loadTexture("Textures/Enemies/cruiserDead.png");
              break;
            case 4:
              tex = assetManager.loadTexture("Textures/Enemies/destroyerDead.png");
              break;
            case 5:
              tex = assetManager.loadTexture("Textures/Enemies/battlecruiserDead.png");
              break;
            case 6:
              tex = assetManager.loadTexture("Textures/Enemies/straferDead.png");
              break;
            case 7:
              tex = assetManager.loadTexture("Textures/Enemies/bombardDead.png");
              break;
            case 8:
              tex = assetManager.loadTexture("Textures/Enemies/bugshipDead.png");
              break;
            case 9:
              tex = assetManager.loadTexture("Textures/Enemies/gunnerDead.png");
              break;
            case 10:
              tex = assetManager.loadTexture("Textures/Enemies/brawlerDead.png");
              break;
            case 11:
              tex = assetManager.loadTexture("Textures/Enemies/boomerDead.png");
              break;
            case 12:
              tex = assetManager.loadTexture("Textures/Enemies/platformDead.png");
              break;
            case 13:
              tex = assetManager.loadTexture("Textures/Enemies/littlegunDead.png");
              break;
            case 14:
              tex = assetManager.loadTexture("Textures/Enemies/gunshipDead.png");
              break;
            case 15:
              tex = assetManager.loadTexture("Textures/Enemies/bargeDead.png");
              break;
            case 16:
              tex = assetManager.loadTexture("Textures/Enemies/cannonDead.png");
              break;
            case 17:
              tex = assetManager.loadTexture("Textures/Enemies/buzzerDead.png");
              break;
            case 18:
              tex = assetManager.loadTexture("Textures/Enemies/stoutDead.png");
              break;
            case 19:
              tex = assetManager.loadTexture("Textures/Enemies/scoutDead.png");
              break;
            case 20:
              tex = assetManager.loadTexture("Textures/Enemies/missileboatDead.png");
              break;
            case 21:
              tex = assetManager.loadTexture("Textures/Enemies/arrayDead.png");
              break;
            case 22:
              tex = assetManager.loadTexture("Textures/Enemies/tugDead.png");
              break;
            case 23:
              tex = assetManager.loadTexture("Textures/Enemies/mediumgunDead.png");
              break;
            case 24:
              tex = assetManager.loadTexture("Textures/Enemies/lilgunnerDead.png");
              break;
            case 25:
              tex = assetManager.loadTexture("Textures/Enemies/seekerDead.png");
              break;
            case 26:
              tex = assetManager.loadTexture("Textures/Enemies/longgunDead.png");
              break;
            case 27:
              tex = assetManager.loadTexture("Textures/Enemies/clawDead.png");
              break;
            case 28:
              tex = assetManager.loadTexture("Textures/Enemies/burlyDead.png");
              break;
            case 29:
              tex = assetManager.loadTexture("Textures/Enemies/frigateDead.png");
              break;
            case 30:
              tex = assetManager.loadTexture("Textures/Enemies/fighter2Dead.png");
              break;
            case 31:
              tex = assetManager.loadTexture("Textures/Enemies/fighter3Dead.png");
              break;
            case 100:
              tex = assetManager.loadTexture("Textures/Enemies/biggunDead.png");
              break;
            case 101:
              tex = assetManager.loadTexture("Textures/Enemies/asteroidDead.png");
              break;
            case 102:
              tex = assetManager.loadTexture("Textures/Enemies/longcruiserDead.png");
              break;
            case 103:
              tex = assetManager.loadTexture("Textures/Enemies/hugegunDead.png");
              break;
            case 104:
              tex = assetManager.loadTexture("Textures/Enemies/heavymissileDead.png");
              break;
            case 105:
              tex = assetManager.loadTexture("Textures/Enemies/asteroidbaseDead.png");
              break;
            case 106:
              tex = assetManager.loadTexture("Textures/Enemies/topasteroidbaseDead.png");
              break;
            case 1000:
              tex = assetManager.loadTexture("Textures/Wormhole/enemy" + random.nextInt(5) + ".png");
              break;
          }
          tex.setMagFilter(MagFilter.Nearest);
          enemyMat[i].setTexture("ColorMap", tex);
          enemyMat[i].getAdditionalRenderState().setDepthWrite(false);
          enemyMat[i].getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
          enemyMat[i].getAdditionalRenderState().setAlphaTest(true);
          enemyGeo[i].setMaterial(enemyMat[i]);
        } else if (enemyDeadTime[i] * timeMultiplier > 240f) {
          rootNode.detachChild(enemyGeo[i]);
          enemySpawned[i] = false;
        }
        // Chain reaction: the first live enemy within twice the wreck's hitbox dies for 100
        // points, and the break limits this to one kill per wreck per frame.
        for (int j = 0; j < totalEnemies; j++) {
          if (!enemyDead[j] && enemyPosition[j].distance(enemyPosition[i]) < enemyHitbox[i] * 2) {
            playSound(3);
            enemyDead[j] = true;
            score += 100;
            break;
          }
        }
        // Opacity fades with height: full between y 0 and 10, reaching 0 at y 20 above or y -10
        // below, so y -5 gives .5. Green and blue flicker at random each frame.
        if (enemyPosition[i].y > 10) {
          enemyMat[i].setColor("Color", new ColorRGBA(1, random.nextFloat(), random.nextFloat(), 1 - (enemyPosition[i].y - 10f) / 10f));
        } else if (enemyPosition[i].y > 0) {
          enemyMat[i].setColor("Color", new ColorRGBA(1, random.nextFloat(), random.nextFloat(), 1));
        } else {
          enemyMat[i].setColor("Color", new ColorRGBA(1, random.nextFloat(), random.nextFloat(), 1 + (enemyPosition[i].y) / 10f));
        }

        // About one frame in twenty adds an explosion at a random spot within the hitbox square,
        // while the wreck is above y -5.
        if (random.nextFloat() < .05f && enemyPosition[i].y > -5) {
          explosion(false, enemyPosition[i].add(random.nextFloat() * 2f * enemyHitbox[i] - enemyHitbox[i], -.1f, random.nextFloat() * 2f * enemyHitbox[i] - enemyHitbox[i]));
        }
        enemyDeadTime[i]++;
        enemyGeo[i].rotate(0, enemyDeathAngular[i] * timeMultiplier, 0);
        // In cloud sectors, wrecks also accelerate by .005 per frame toward -z.
        if (atmosphere) {
          enemyVelocity[i].addLocal(0, 0, -.005f);
        }
        enemyPosition[i].addLocal(enemyVelocity[i].mult(timeMultiplier));
        enemyGeo[i].setLocalTranslation(enemyPosition[i]);
      } else {
        // A live enemy that passes x 15 down-screen frees its slot without scoring.
        if (enemyPosition[i].x > 15) {
          enemySpawned[i] = false;
          rootNode.detachChild(enemyGeo[i]);
        } else {
          enemyPosition[i].addLocal(enemyVelocity[i].mult(timeMultiplier));
          // Height follows z as y = z/20, the same rule used for the player and drones; z 3.5
          // gives y .175.
          enemyPosition[i].y = enemyPosition[i].z / 20f;
          enemyFireTime[i]++;
          // The enemy acts only while its x is less than the player's x plus 3, that is, until it
          // is more than 3 units past the player down-screen. Homing types accelerate .0025 per
          // frame toward the player and never fire. Others fire straight down-screen whenever the
          // scaled fire timer passes the period, except in a wormhole.
          if (enemyPosition[i].x - playerPosition.x < 3) {
            if (homingEnemy[i]) {
              enemyVelocity[i].addLocal(playerPosition.subtract(enemyPosition[i]).normalize().multLocal(.0025f));
            } else if (!subspace && enemyFireTime[i] * timeMultiplier > enemyFirePeriod[i]) {
              shoot(false, enemyPosition[i], new Vector3f(1, 0, 0), enemyType[i]);
              enemyFireTime[i] = 0;
            }
          }
        }
        if (rotatingEnemy[i]) {
          enemyGeo[i].rotate(0, .1f * timeMultiplier, 0);
        }
        enemyGeo[i].setLocalTranslation(enemyPosition[i]);
      }
    } else {
      // For an empty slot, one percent of the time one of the three sector types is rerolled, then
      // the slot is filled at once.
      if (random.nextFloat() < .01f) {
        switch (random.nextInt(3)) {
          case 0:
            typeA = random.nextInt(totalEnemyTypes);
            break;
          case 1:
            typeB = random.nextInt(totalEnemyTypes);
            break;
          case 2:
            typeC = random.nextInt(totalEnemyTypes);
            break;
        }
      }
      enemyPortrait[i] = random.nextInt(4);
      if (subspace) {
        enemyType[i] = 1000;
      } else {
        // The boss chance per fill is .002 times difficulty: one percent at difficulty 5, and none
        // at difficulty 0 or below, which portal crossings can cause. Otherwise typeA is chosen
        // half the time, and typeB and typeC a quarter each.
        if (random.nextFloat() < .002f * difficulty) {
          enemyType[i] = random.nextInt(7) + 100;
          changePortrait(enemyPortrait[i] + 200);
          messageTime = 240;
          switch (random.nextInt(5)) {
            case 0:
              message = "WIPE OUT THE SCUM!";
              break;
            case 1:
              message = "KILL THEM!";
              break;
            case 2:
              message = "FIRE THE BIGGEST GUN!";
              break;
            case 3:
              message = "ELIMINATE!";
              break;
            case 4:
              message = "DESTROY THEM!";
              break;
          }
        } else if (random.nextBoolean()) {
          enemyType[i] = typeA;
        } else if (random.nextBoolean()) {
          enemyType[i] = typeB;
        } else {
          enemyType[i] = typeC;
        }
      }

      // Enemies spawn 15 to 30 units up-screen, within 3.5 of the centre line on z.
      enemyPosition[i] = new Vector3f(-15 - random.nextFloat() * 15, 0, random.nextFloat() * 7 - 3.5f);
      rotatingEnemy[i] = false;
      homingEnemy[i] = false;
      boolean longEnemy = false;
      // Each type sets its fire period in frames, texture, hitbox radius (also the sprite
      // half-size), death bump, velocity with +x as down-screen speed, health and wreck spin.
      // Types 25 and 27 home, 100 to 106 are bosses, and 1000 is the wormhole enemy, with a random
      // texture and size, that spins while alive.
      switch (enemyType[i]) {
        case 0:
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Enemies/fighter.png");
          enemyHitbox[i] = .5f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.2f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 1;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 1:
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Enemies/bomber.png");
          enemyHitbox[i] = .5f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.2f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 1;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 2:
          enemyFirePeriod[i] = 180;
          tex = assetManager.loadTexture("Textures/Enemies/bigbomber.png");
          enemyHitbox[i] = 1;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.05f, 0, 0);
          enemyHealth[i] = 5;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 3:
          enemyFirePeriod[i] = 360;
          tex = assetManager.loadTexture("Textures/Enemies/cruiser.png");
          enemyHitbox[i] = .85f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.05f, 0, 0);
          enemyHealth[i] = 4;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 4:
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Enemies/destroyer.png");
          enemyHitbox[i] = .75f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.1f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 3;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 5:
          enemyFirePeriod[i] = 300;
          tex = assetManager.loadTexture("Textures/Enemies/battlecruiser.png");
          enemyHitbox[i] = 1.5f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.05f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 10;
          enemyDeathAngular[i] = random.nextFloat() * .1f - .05f;
          break;
        case 6:
          enemyFirePeriod[i] = 60;
          tex = assetManager.loadTexture("Textures/Enemies/strafer.png");
          enemyHitbox[i] = .5f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.3f, 0, random.nextFloat() * .08f - .04f);
          enemyHealth[i] = 1;
          enemyDeathAngular[i] = random.nextFloat() * .8f - .4f;
          break;
        case 7:
          enemyFirePeriod[i] = 180;
          tex = assetManager.loadTexture("Textures/Enemies/bombard.png");
          enemyHitbox[i] = 1;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.04f, 0, 0);
          enemyHealth[i] = 4;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 8:
          enemyFirePeriod[i] = 120;
          tex = assetManager.loadTexture("Textures/Enemies/bugship.png");
          enemyHitbox[i] = 1;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.04f, 0, 0);
          enemyHealth[i] = 4;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 9:
          enemyFirePeriod[i] = 140;
          tex = assetManager.loadTexture("Textures/Enemies/gunner.png");
          enemyHitbox[i] = .8f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.04f, 0, 0);
          enemyHealth[i] = 3;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 10:
          enemyFirePeriod[i] = 180;
          tex = assetManager.loadTexture("Textures/Enemies/brawler.png");
          enemyHitbox[i] = 1.5f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.04f, 0, 0);
          enemyHealth[i] = 8;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 11:
          enemyFirePeriod[i] = 120;
          tex = assetManager.loadTexture("Textures/Enemies/boomer.png");
          enemyHitbox[i] = .7f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.2f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 2;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 12:
          enemyFirePeriod[i] = 300;
          tex = assetManager.loadTexture("Textures/Enemies/platform.png");
          enemyHitbox[i] = .6f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.05f, 0, random.nextFloat() * .06f - .03f);
          enemyHealth[i] = 5;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 13:
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Enemies/littlegun.png");
          enemyHitbox[i] = .7f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.2f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 3;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 14:
          enemyFirePeriod[i] = 150;
          tex = assetManager.loadTexture("Textures/Enemies/gunship.png");
          enemyHitbox[i] = .6f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.15f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 4;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 15:
          enemyFirePeriod[i] = 200;
          tex = assetManager.loadTexture("Textures/Enemies/barge.png");
          enemyHitbox[i] = 1.5f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.05f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 10;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 16:
          enemyFirePeriod[i] = 200;
          tex = assetManager.loadTexture("Textures/Enemies/cannon.png");
          enemyHitbox[i] = 1f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.09f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 5;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 17:
          enemyFirePeriod[i] = 120;
          tex = assetManager.loadTexture("Textures/Enemies/buzzer.png");
          enemyHitbox[i] = .7f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.09f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 3;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 18:
          enemyFirePeriod[i] = 360;
          tex = assetManager.loadTexture("Textures/Enemies/stout.png");
          enemyHitbox[i] = 1.5f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.09f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 8;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 19://scout
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Enemies/scout.png");
          enemyHitbox[i] = .8f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.09f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 4;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 20://missileboat
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Enemies/missileboat.png");
          enemyHitbox[i] = 1;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.09f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 6;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 21:
          enemyFirePeriod[i] = 120;
          tex = assetManager.loadTexture("Textures/Enemies/array.png");
          enemyHitbox[i] = 1;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.09f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 3;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 22:
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Enemies/tug.png");
          enemyHitbox[i] = .7f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.09f + random.nextFloat() * .04f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 3;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 23:
          enemyFirePeriod[i] = 200;
          tex = assetManager.loadTexture("Textures/Enemies/mediumgun.png");
          enemyHitbox[i] = 1.35f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.03f + random.nextFloat() * .03f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 8;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 24:
          enemyFirePeriod[i] = 120;
          tex = assetManager.loadTexture("Textures/Enemies/lilgunner.png");
          enemyHitbox[i] = .7f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.2f, 0, random.nextFloat() * .08f - .04f);
          enemyHealth[i] = 2;
          enemyDeathAngular[i] = random.nextFloat() * .8f - .4f;
          break;
        case 25:
          enemyFirePeriod[i] = 1000;
          tex = assetManager.loadTexture("Textures/Enemies/seeker.png");
          enemyHitbox[i] = .4f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.2f, 0, random.nextFloat() * .08f - .04f);
          enemyHealth[i] = 1;
          enemyDeathAngular[i] = random.nextFloat() * .8f - .4f;
          homingEnemy[i] = true;
          break;
        case 26:
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Enemies/longgun.png");
          enemyHitbox[i] = 1.4f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.09f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 6;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 27:
          enemyFirePeriod[i] = 1000;
          tex = assetManager.loadTexture("Textures/Enemies/claw.png");
          enemyHitbox[i] = .5f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.08f, 0, random.nextFloat() * .08f - .04f);
          enemyHealth[i] = 3;
          enemyDeathAngular[i] = random.nextFloat() * .8f - .4f;
          homingEnemy[i] = true;
          break;
        case 28:
          enemyFirePeriod[i] = 360;
          tex = assetManager.loadTexture("Textures/Enemies/burly.png");
          enemyHitbox[i] = 1.7f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.05f, 0, random.nextFloat() * .01f - .005f);
          enemyHealth[i] = 10;
          enemyDeathAngular[i] = random.nextFloat() * .05f - .025f;
          break;
        case 29:
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Enemies/frigate.png");
          enemyHitbox[i] = 1.5f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.05f, 0, random.nextFloat() * .01f - .005f);
          enemyHealth[i] = 6;
          enemyDeathAngular[i] = random.nextFloat() * .05f - .025f;
          break;
        case 30:
          enemyFirePeriod[i] = 180;
          tex = assetManager.loadTexture("Textures/Enemies/fighter2.png");
          enemyHitbox[i] = .6f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.10f + random.nextFloat() * .15f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 1;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 31:
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Enemies/fighter3.png");
          enemyHitbox[i] = .5f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.10f + random.nextFloat() * .05f, 0, random.nextFloat() * .06f - .03f);
          enemyHealth[i] = 1;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
        case 100:
          enemyFirePeriod[i] = 60;
          tex = assetManager.loadTexture("Textures/Enemies/biggun.png");
          enemyHitbox[i] = 2.2f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.05f, 0, random.nextFloat() * .02f - .01f);
          enemyHealth[i] = 20;
          enemyDeathAngular[i] = random.nextFloat() * .05f - .025f;
          break;
        case 101:
          enemyFirePeriod[i] = 120;
          tex = assetManager.loadTexture("Textures/Enemies/asteroid.png");
          enemyHitbox[i] = 2.2f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.02f, 0, random.nextFloat() * .02f - .01f);
          enemyHealth[i] = 30;
          enemyDeathAngular[i] = random.nextFloat() * .05f - .025f;
          break;
        case 102:
          longEnemy = true;
          enemyFirePeriod[i] = 100;
          tex = assetManager.loadTexture("Textures/Enemies/longcruiser.png");
          enemyHitbox[i] = 2.05f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.02f, 0, 0);
          enemyHealth[i] = 40;
          enemyDeathAngular[i] = random.nextFloat() * .05f - .025f;
          break;
        case 103:
          longEnemy = true;
          enemyFirePeriod[i] = 40;
          tex = assetManager.loadTexture("Textures/Enemies/hugegun.png");
          enemyHitbox[i] = 2.05f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.2f, 0, 0);
          enemyHealth[i] = 50;
          enemyDeathAngular[i] = random.nextFloat() * .05f - .025f;
          break;
        case 104:
          enemyFirePeriod[i] = 60;
          tex = assetManager.loadTexture("Textures/Enemies/heavymissile.png");
          enemyHitbox[i] = 3f;
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .1f, random.nextFloat() * .3f - .15f, random.nextFloat() * .3f - .15f);
          enemyVelocity[i] = new Vector3f(.05f, 0, random.nextFloat() * .01f - .005f);
          enemyHealth[i] = 25;
          enemyDeathAngular[i] = random.nextFloat() * .05f - .025f;
          break;
        case 105:
          // The two base types spawn pinned to the edges at z -6 and 6 and slide outward when
          // killed.
          enemyPosition[i] = new Vector3f(-15 - random.nextFloat() * 20, 0, -6);
          longEnemy = true;
          enemyFirePeriod[i] = 60;
          tex = assetManager.loadTexture("Textures/Enemies/asteroidbase.png");
          enemyHitbox[i] = 3f;
          enemyDeathBump[i] = new Vector3f(0, 0, -.05f);
          enemyVelocity[i] = new Vector3f(.05f, 0, 0);
          enemyHealth[i] = 40;
          enemyDeathAngular[i] = 0;
          break;
        case 106:
          enemyPosition[i] = new Vector3f(-15 - random.nextFloat() * 20, 0, 6);
          longEnemy = true;
          enemyFirePeriod[i] = 60;
          tex = assetManager.loadTexture("Textures/Enemies/topasteroidbase.png");
          enemyHitbox[i] = 3f;
          enemyDeathBump[i] = new Vector3f(0, 0, .05f);
          enemyVelocity[i] = new Vector3f(.05f, 0, 0);
          enemyHealth[i] = 40;
          enemyDeathAngular[i] = 0;
          break;
        case 1000:
          rotatingEnemy[i] = true;
          enemyFirePeriod[i] = 240;
          tex = assetManager.loadTexture("Textures/Wormhole/enemy" + random.nextInt(5) + ".png");
          enemyHitbox[i] = .5f + random.nextFloat();
          enemyDeathBump[i] = new Vector3f(-random.nextFloat() * .2f, random.nextFloat() * .5f - .25f, random.nextFloat() * .5f - .25f);
          enemyVelocity[i] = new Vector3f(.35f, 0, random.nextFloat() * .04f - .02f);
          enemyHealth[i] = 10;
          enemyDeathAngular[i] = random.nextFloat() * .5f - .25f;
          break;
      }
      // Long types are drawn twice as long on x as their hitbox; 2.05 gives half-extents of 4.1 by
      // 2.05, while hits still use the 2.05 radius.
      if (longEnemy) {
        box = new Box(enemyHitbox[i] * 2, 0, enemyHitbox[i]);
      } else {
        box = new Box(enemyHitbox[i], 0, enemyHitbox[i]);
      }
      // Each difficulty step cuts two frames, so 240 at difficulty 10 becomes 220. The floor of 20
      // also keeps nextInt's bound positive, and a random starting timer staggers first shots.
      enemyFirePeriod[i] -= difficulty * 2;
      if (enemyFirePeriod[i] < 20) {
        enemyFirePeriod[i] = 20;
      }
      enemyFireTime[i] = random.nextInt(enemyFirePeriod[i]);
      enemyDead[i] = false;
      enemyDeadTime[i] = 0;
      enemySpawned[i] = true;
      enemyGeo[i].setMesh(box);
      tex.setMagFilter(MagFilter.Nearest);
      enemyMat[i].setTexture("ColorMap", tex);
      // Wormhole enemies take the sector tint with red doubled and green and blue halved. Others
      // are reset to white, which clears the wreck flicker left on a reused material.
      if (subspace) {
        enemyMat[i].setColor("Color", new ColorRGBA(R * 2, G * .5f, B * .5f, 1));
      } else {
        enemyMat[i].setColor("Color", new ColorRGBA(1, 1, 1, 1));
      }
      enemyGeo[i].setLocalRotation(Matrix3f.ZERO);
      enemyGeo[i].rotate(0, (float) Math.PI, 0);
      enemyGeo[i].setLocalTranslation(enemyPosition[i]);
      rootNode.attachChild(enemyGeo[i]);
    }
  }
}

/**
 * Slots that are alive but not spawned are built near the player, live drones steer and fire, and
 * dead ones tumble for 360 frames, not scaled by timeMultiplier, before being detached. Drones die
 * only through updatePlayer, which spends their health to soak lethal shield damage.
 */
public void drone() {
  for (int i = 0; i < maxDrones; i++) {
    if (droneSpawned[i]) {
      if (droneDead[i]) {
        // On the first dead frame, a line, portrait and wreck texture are chosen by type and shown
        // for 80 frames.
        if (droneDeadTime[i] == 0) {
          droneVelocity[i].addLocal(droneDeathBump[i]);
          switch (droneType[i]) {
            case 0:
              switch (random.nextInt(3)) {
                case 0:
                  message = "SYSTEMS MALFUNCTION";
                  break;
                case 1:
                  message = "CATASTROPHIC DAMAGE";
                  break;
                case 2:
                  message = "MASTER FORGIVE ME!";
                  break;
              }
              changePortrait(103);
              tex = assetManager.loadTexture("Textures/Player/droneDead.png");
              break;
            case 1:
              switch (random.nextInt(3)) {
                case 0:
                  message = "I CAN'T SHAKE EM!";
                  break;
                case 1:
                  message = "I'M GOING DOWN!";
                  break;
                case 2:
                  message = "IT'S TOO HOT!";
                  break;
              }
              changePortrait(104);
              tex = assetManager.loadTexture("Textures/Player/wingmanDead0.png");
              playSound(10);
              break;
            case 2:
              switch (random.nextInt(3)) {
                case 0:
                  message = "SYSTEMS FAILURE";
                  break;
                case 1:
                  message = "BEEP!";
                  break;
                case 2:
                  message = "DAMAGE CRITICAL!";
                  break;
              }
              changePortrait(103);
              tex = assetManager.loadTexture("Textures/Player/heavyDroneDead.png");
              break;
            case 3:
              switch (random.nextInt(3)) {
                case 0:
                  message = "NOOOOOOO!!";
                  break;
                case 1:
                  message = "I'M HIT";
                  break;
                case 2:
                  message = "DAMAGE CRITICAL!";
                  break;
              }
              changePortrait(105);
              tex = assetManager.loadTexture("Textures/Player/corvetteDead.png");
              break;
          }
          messageTime = 80;
          tex.setMagFilter(MagFilter.Nearest);
          droneMat[i].setTexture("ColorMap", tex);
          droneMat[i].getAdditionalRenderState().setDepthWrite(false);
          droneMat[i].getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
          droneMat[i].getAdditionalRenderState().setAlphaTest(true);
          droneGeo[i].setMaterial(droneMat[i]);
        } else if (droneDeadTime[i] < 360) {
          // Wreck drift and spin ignore timeMultiplier; opacity fades with height as it does for
          // enemy wrecks.
          dronePosition[i].addLocal(droneVelocity[i]);
          if (dronePosition[i].y > 10) {
            droneMat[i].setColor("Color", new ColorRGBA(1, random.nextFloat(), random.nextFloat(), 1 - (dronePosition[i].y - 10f) / 10f));
          } else if (dronePosition[i].y > 0) {
            droneMat[i].setColor("Color", new ColorRGBA(1, random.nextFloat(), random.nextFloat(), 1));
          } else {
            droneMat[i].setColor("Color", new ColorRGBA(1, random.nextFloat(), random.nextFloat(), 1 + (dronePosition[i].y) / 10f));
          }
          droneGeo[i].rotate(0, droneDeathAngular[i], 0);
          droneGeo[i].setLocalTranslation(dronePosition[i]);
        } else {
          rootNode.detachChild(droneGeo[i]);
          droneSpawned[i] = false;
        }
        droneDeadTime[i]++;
      } else {
        // Steering damps the velocity and then adds a unit pull toward the player plus offset, so
        // speed settles where damping equals pull. At timeMultiplier 1 that is .01/.05 = .2 per
        // frame for type 0, .375 for type 1, .175 for type 2 and .12 for type 3.
        switch (droneType[i]) {
          case 0:
            droneVelocity[i].multLocal(1f - timeMultiplier * .05f);
            droneVelocity[i].addLocal(playerPosition.add(droneOffset[i]).subtract(dronePosition[i]).normalize().mult(.01f * timeMultiplier));
            if (!subspace && droneFireTime[i] * timeMultiplier > droneFirePeriod[i]) {
              droneFireTime[i] = 0;
              shoot(true, dronePosition[i], new Vector3f(-1, 0, 0), -3);
            }
            break;
          case 1:
            droneVelocity[i].multLocal(1f - timeMultiplier * .04f);
            droneVelocity[i].addLocal(playerPosition.add(droneOffset[i]).subtract(dronePosition[i]).normalize().mult(.015f * timeMultiplier));
            if (!subspace && droneFireTime[i] * timeMultiplier > droneFirePeriod[i]) {
              droneFireTime[i] = 0;
              shoot(true, dronePosition[i], new Vector3f(-1, 0, 0), -1);
            }
            break;
          case 2:
            droneVelocity[i].multLocal(1f - timeMultiplier * .04f);
            droneVelocity[i].addLocal(playerPosition.add(droneOffset[i]).subtract(dronePosition[i]).normalize().mult(.007f * timeMultiplier));
            if (!subspace && droneFireTime[i] * timeMultiplier > droneFirePeriod[i]) {
              droneFireTime[i] = 0;
              shoot(true, dronePosition[i], new Vector3f(-1, 0, 0), -4);
            }
            break;
          case 3:
            droneVelocity[i].multLocal(1f - timeMultiplier * .05f);
            droneVelocity[i].addLocal(playerPosition.add(droneOffset[i]).subtract(dronePosition[i]).normalize().mult(.006f * timeMultiplier));
            if (!subspace && droneFireTime[i] * timeMultiplier > droneFirePeriod[i]) {
              droneFireTime[i] = 0;
              // Type 3 fires a turret shot at the first live enemy within turretRange, in slot
              // order, or holds fire if none is close.
              for (int j = 0; j < totalEnemies; j++) {
                if (!subspace && !enemyDead[j] && enemyPosition[j].distance(dronePosition[i]) < turretRange) {
                  shoot(true, dronePosition[i], enemyPosition[j].subtract(dronePosition[i]).normalize(), -5);
                  break;
                }
              }
            }
            break;
        }
        // Velocity is applied unscaled here, although the steering terms already include
        // timeMultiplier.
        dronePosition[i].addLocal(droneVelocity[i]);
        dronePosition[i].y = dronePosition[i].z / 20f;

        droneGeo[i].setLocalTranslation(dronePosition[i]);
        // About one frame in twenty, the hover point moves to a new spot within 1 unit on x and z.
        if (random.nextFloat() < .05f) {
          droneOffset[i] = new Vector3f(random.nextFloat() * 2 - 1f, 0, random.nextFloat() * 2 - 1f);
        }
        droneFireTime[i]++;
      }
    } else if (!droneDead[i]) {
      droneOffset[i] = new Vector3f(random.nextFloat() * 2 - 1f, 0, random.nextFloat() * 2 - 1f);
      switch (droneType[i]) {
        case 0:
          tex = assetManager.loadTexture("Textures/Player/drone.png");
          droneFirePeriod[i] = 100;
          dronePosition[i] = new Vector3f(playerPosition.add(droneOffset[i]));
          droneHealth[i] = 1;
          droneHitbox[i] = .5f;
          break;
        case 1:
          tex = assetManager.loadTexture("Textures/Player/wingman0.png");
          dronePosition[i] = new Vector3f(playerPosition.add(20, 0, random.nextFloat() * 20 - 10));
          droneFirePeriod[i] = 60;
          droneHealth[i] = 2;
          droneHitbox[i] = .6f;
          break;
        case 2:
          tex = assetManager.loadTexture("Textures/Player/heavyDrone.png");
          droneFirePeriod[i] = 200;
          dronePosition[i] = new Vector3f(playerPosition.add(20, 0, random.nextFloat() * 20 - 10));
          droneHealth[i] = 3;
          droneHitbox[i] = .6f;
          break;
        case 3:
          tex = assetManager.loadTexture("Textures/Player/corvette.png");
          droneFirePeriod[i] = 120;
          dronePosition[i] = new Vector3f(playerPosition.add(20, 0, random.nextFloat() * 10 - 5));
          droneHealth[i] = 2;
          droneHitbox[i] = 1;
          break;
      }
      droneSpawned[i] = true;
      droneDead[i] = false;
      droneDeadTime[i] = 0;
      droneDeathBump[i] = new Vector3f(random.nextFloat() * .1f - .05f, random.nextFloat() * .1f - .05f, random.nextFloat() * .1f - .05f);
      droneDeathAngular[i] = random.nextFloat() * .4f;
      droneVelocity[i] = new Vector3f(Vector3f.ZERO);
      droneGeo[i] = new Geometry("A Textured Box", new Box(droneHitbox[i], 0, droneHitbox[i]));
      droneMat[i] = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
      // A random first-shot phase keeps drones from firing together.
      droneFireTime[i] = random.nextInt(droneFirePeriod[i]);
      tex.setMagFilter(MagFilter.Nearest);
      droneMat[i].setTexture("ColorMap", tex);
      droneMat[i].getAdditionalRenderState().setDepthWrite(false);
      droneMat[i].getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
      droneMat[i].getAdditionalRenderState().setAlphaTest(true);
      droneGeo[i].setMaterial(droneMat[i]);
      droneGeo[i].setLocalTranslation(dronePosition[i]);
      droneGeo[i].setQueueBucket(Bucket.Transparent);
      rootNode.attachChild(droneGeo[i]);
    }
  }
}

/**
 * Manages a ring of 10 sprites, where sprite i always shows texture explosion i. With init it
 * rebuilds the ring; otherwise it shows the next sprite for 20 frames at location, replacing the
 * oldest when all are busy.
 */
public void explosion(boolean init, Vector3f location) {
  if (init) {
    for (int i = 0; i < totalExplosions; i++) {
      box = new Box(.5f, 0, .5f);
      explosionLife[explosionPhase] = 0;
      explosionSpin[i] = random.nextFloat() * .2f - .1f;
      explosionGeo[i] = new Geometry("A Textured Box", box);
      explosionMat[i] = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
      tex = assetManager.loadTexture("Textures/Explosion/explosion" + i + ".png");
      tex.setMagFilter(MagFilter.Nearest);
      explosionMat[i].setTexture("ColorMap", tex);
      explosionMat[i].getAdditionalRenderState().setDepthWrite(false);
      explosionMat[i].getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
      explosionMat[i].getAdditionalRenderState().setAlphaTest(true);
      explosionGeo[i].setMaterial(explosionMat[i]);
      explosionGeo[i].setQueueBucket(Bucket.Transparent);
    }
  } else {
    explosionLife[explosionPhase] = 20;
    // setY changes the passed vector itself, leaving a caller's position at height .5.
    explosionGeo[explosionPhase].setLocalTranslation(location.setY(.5f));
    explosionGeo[explosionPhase].rotate(0, random.nextFloat() * 6, 0);
    rootNode.attachChild(explosionGeo[explosionPhase]);
    explosionPhase++;
    if (explosionPhase == totalExplosions) {
      explosionPhase = 0;
    }
  }
}

/**
 * Not time-scaled: each sprite lasts 20 frames and fades as life/20, so it is at half opacity
 * after 10. Idle sprites are detached each frame and get a new spin.
 */
public void explosionUpdate() {
  for (int i = 0; i < totalExplosions; i++) {
    if (explosionLife[i] > 0) {
      explosionLife[i]--;
      explosionGeo[i].rotate(0, explosionSpin[i] * timeMultiplier, 0);
      explosionMat[i].setColor("Color", new ColorRGBA(1, random.nextFloat(), random.nextFloat(), explosionLife[i] / 20f));
    } else {
      explosionSpin[i] = random.nextFloat() * .2f - .1f;
      explosionGeo[i].removeFromParent();
    }
  }
}

/**
 * Advances the frame clock and all player-side state: portal entry, movement, shield, turrets,
 * reinforcements, time slowing, ramming, camera shake and death.
 */
public void updatePlayer() {
  time++;
  // Difficulty rises every 600 frames, which is 20 seconds at the 30 fps cap.
  if (time % 600 == 0) {
    difficulty++;
  }
  if (subspace && time % 300 == 0) {
    playSound(13);
  }
  // Portal entry is checked before movement, even for a dead player.
  if (playerPosition.distance(portalPosition) < 4) {
    portal();
  }

  if (playerDead) {
    playerDeadTime++;
    playerGeo.rotate(0, .05f * timeMultiplier, 0);
    if (random.nextFloat() < .05f) {
      explosion(false, playerPosition.add(random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1, random.nextFloat() * 2 - 1));
    }
    playerMat.setColor("Color", new ColorRGBA(1, random.nextFloat(), 1, 1));
  } else {
    // The ship moves straight at the target by playerSpeed each scaled frame and stops once within
    // .5. It is then clamped to a play area of 28 by 15 units.
    if (playerPosition.distance(playerTarget) > .5f) {
      playerPosition.addLocal(playerTarget.subtract(playerPosition).normalize().mult(playerSpeed).mult(timeMultiplier));
    }
    playerPosition.y = playerPosition.z / 20f;
    if (playerPosition.x > 14) {
      playerPosition.x = 14;
    } else if (playerPosition.x < -14) {
      playerPosition.x = -14;
    }
    if (playerPosition.z > 7.5f) {
      playerPosition.z = 7.5f;
    } else if (playerPosition.z < -7.5f) {
      playerPosition.z = -7.5f;
    }
    playerGeo.setLocalTranslation(playerPosition);

    // The shield ring's half-size is .6 + .3 times shield, so .9 at full and .6 at zero. Green and
    // blue equal shield, so the ring reddens as it drains, and alpha is half the shield.
    box = new Box(.6f + .3f * shield, 0, .6f + .3f * shield);
    shieldGeo.setMesh(box);
    shieldMat.setColor("Color", new ColorRGBA(1, shield, shield, shield * .5f));
    shieldGeo.setLocalTranslation(playerPosition.add(0, .1f, 0));
    // Each turret adds 1 per frame, and a shot fires when the sum times timeMultiplier passes 120,
    // so every 31 frames with 4 turrets at full speed. It targets the first live enemy within
    // turretRange, and the sum resets even when no target was found.
    playerTurretCooldown += playerTurrets;
    if (playerTurretCooldown * timeMultiplier > 120) {
      for (int j = 0; j < totalEnemies; j++) {
        if (!subspace && !enemyDead[j] && enemyPosition[j].distance(playerPosition) < turretRange) {
          shoot(true, playerPosition, enemyPosition[j].subtract(playerPosition).normalize(), -2);
          break;
        }
      }
      playerTurretCooldown = 0;
    }

    playerShootTime++;

    // Every 5000 frames outside a wormhole, the first dead drone slot is revived as a random
    // reinforcement of type 1 to 3, and drone() spawns it the next frame.
    if (time % 5000 == 0 && !subspace) {
      for (int i = 0; i < maxDrones; i++) {
        if (droneDead[i]) {
          switch (random.nextInt(3)) {
            case 0:
              changePortrait(2);
              droneType[i] = 1;
              message = "I GOT YOUR BACK HOT SHOT!";
              break;
            case 1:
              changePortrait(0);
              droneType[i] = 2;
              message = "I WILL SERVE YOU!";
              break;
            case 2:
              changePortrait(4);
              droneType[i] = 3;
              message = "BACK UP IS HERE HOT SHOT!";
              break;
          }
          droneDead[i] = false;
          if (droneSpawned[i]) {
            rootNode.detachChild(droneGeo[i]);
            droneSpawned[i] = false;
          }
          playSound(9);
          messageTime = 240;
          break;
        }
      }
    }
  }

  // Within 12 units of the portal, time slows by .005 per frame down to .5. Elsewhere it recovers
  // by .001 per frame, taking about 500 frames from .5 back to 1.
  if (!subspace && playerPosition.distance(portalPosition) < 12) {
    if (!playerDead && timeMultiplier > .5f) {
      timeMultiplier -= .005f;
    }
  } else {
    if (timeMultiplier < 1) {
      timeMultiplier += .001f;
    }
  }

  // Ramming: the first live enemy whose hitbox contains the player loses 5 health and costs .3
  // shield. Outside a wormhole it is also pushed, gives 100 points and slows time by .2. This
  // repeats on each frame of overlap.
  for (int j = 0; j < totalEnemies; j++) {
    if (!enemyDead[j] && playerPosition.distance(enemyPosition[j]) < enemyHitbox[j]) {
      enemyHealth[j] -= 5;
      if (!subspace) {
        enemyPosition[j].addLocal(-random.nextFloat() * .2f, 0, random.nextFloat() * .2f - .1f);
        score += 100;
        if (timeMultiplier > .2f) {
          timeMultiplier -= .2f;
        }
      }
      shake += .5f;
      if (enemyHealth[j] <= 0) {
        playSound(3);
        enemyDead[j] = true;
        score += 100;
      }
      playSound(1);
      shield -= .3f;
      break;
    }
  }
  // Shake above 2 is clamped first. Otherwise it decays by .01 per frame while moving the camera
  // by up to shake/2 on x and z; in a wormhole it is held at .2 for a constant tremor.
  if (shake > 2) {
    shake = 2;
  } else if (shake > 0) {
    shake -= .01f;
    if (subspace) {
      shake = .2f;
    }
    cam.setLocation(new Vector3f(random.nextFloat() * shake - shake * .5f, cameraDistance, random.nextFloat() * shake - shake * .5f));
  } else {
    shake = 0;
    cam.setLocation(new Vector3f(0, cameraDistance, 0));
  }
  // A lethal hit is soaked by the first living drone, which loses 1 health while the shield resets
  // to 0, so the player survives while any drone slot is alive. A drone at 0 health dies.
  if (shield < -.2f) {
    for (int i = 0; i < maxDrones; i++) {
      if (!droneDead[i]) {
        droneHealth[i]--;
        shield = 0;
        if (droneHealth[i] <= 0) {
          playSound(3);
          droneDead[i] = true;
        }
        break;
      }
    }
  }
  if (!playerDead) {
    // With no drone left, a shield below -.2 kills the player. Otherwise the shield recharges
    // until it reaches 1, leaving bonus values above 1 in place; at .001 per frame it refills from
    // 0 in 1000 frames.
    if (shield < -.2f) {
      playSound(10);
      changePortrait(101);
      messageTime = 300;
      message = "AGGHHHH!!!";
      playerDead = true;
      tex = assetManager.loadTexture("Textures/Player/playerDead" + playerLevel + ".png");
      tex.setMagFilter(MagFilter.Nearest);
      playerMat.setTexture("ColorMap", tex);
    } else if (shield < 1) {
      shield += playerRecharge * timeMultiplier;
    }
  }
}

/**
 * The shown score climbs by 10 per frame until it equals score. While messageTime is positive, the
 * portrait eases toward its shown spot by a tenth of the remaining gap per frame, moving .575 of
 * the 5.75 from 16 to 10.25 on the first frame, and it hides the same way.
 */
public void updateInterface() {
  if (displayScore != score) {
    displayScore += 10;
  }
  scoreText.setText(String.valueOf(displayScore));
  scoreText.setLocalTranslation(settings.getWidth() / 2 - scoreText.getLineWidth() / 2, settings.getHeight() * 11 / 12, 0);

  if (messageTime > 0) {
    portraitPosition.addLocal(portraitUp.subtract(portraitPosition).mult(.1f));
    // The portrait tint jitters among light colours every 10 frames.
    if (time % 10 == 0) {
      portraitMat.setColor("Color", new ColorRGBA(random.nextFloat() * .3f + .7f, random.nextFloat() * .3f + .7f, random.nextFloat() * .3f + .7f, 1));
    }
    text.setText(message);
    messageTime--;
    text.setLocalTranslation(settings.getWidth() / 2 - text.getLineWidth() / 2, settings.getHeight() * 2 / 7, 0);
  } else {
    portraitPosition.addLocal(portraitDown.subtract(portraitPosition).mult(.1f));
    text.setText(" ");
  }

  portraitGeo.setLocalTranslation(portraitPosition);
}

/**
 * Loads portrait i and returns the portrait to its hidden spot so it slides in again. Call sites
 * use values below 10 for crew and pickups, 100 and up for player and drone deaths and crossings
 * while dead, 200 and up for boss arrivals, and 300 and up for boss deaths. From 200 up the text
 * turns red instead of green.
 */
public void changePortrait(int i) {
  tex = assetManager.loadTexture("Textures/Portraits/portrait" + i + ".png");
  tex.setMagFilter(MagFilter.Nearest);
  portraitMat.setTexture("ColorMap", tex);
  if (i < 200) {
    text.setColor(new ColorRGBA(0, 1, 0, .7f));
    portraitUp.set(10.25f, 5, 0);
    portraitDown.set(16, 5, 0);
  } else {
    text.setColor(new ColorRGBA(1, 0, 0, .7f));
    portraitUp.set(10.25f, 5, 0);
    portraitDown.set(16, 5, 0);
  }
  portraitPosition.set(portraitDown);
}

/**
 * Each call builds a new AudioNode on rootNode in place of the last one, which plays on to its end
 * once detached. Pitch follows time, from .5 when time is stopped to 1 at full speed, after
 * timeMultiplier is clamped to at least 0.
 */
public void playSound(int i) {
  if (sound != null) {
    rootNode.detachChild(sound);
  }
  // Several cases pick one of a few numbered variants at random, such as one of 12 explosion
  // clips; cases 6 and 9 share the bonus clip.
  switch (i) {
    case 0:
      sound = new AudioNode(assetManager, "Sounds/playerWeapons/cannon" + random.nextInt(5) + ".ogg", false);
      break;
    case 1:
      sound = new AudioNode(assetManager, "Sounds/playerWeapons/cannonExplode.ogg", false);
      break;
    case 2:
      sound = new AudioNode(assetManager, "Sounds/hullHit/hullHit" + random.nextInt(7) + ".ogg", false);
      break;
    case 3:
      sound = new AudioNode(assetManager, "Sounds/explosions/explosion" + random.nextInt(12) + ".ogg", false);
      break;
    case 4:
      sound = new AudioNode(assetManager, "Sounds/playerWeapons/turret.ogg", false);
      break;
    case 5:
      sound = new AudioNode(assetManager, "Sounds/playerWeapons/turretExplode.ogg", false);
      break;
    case 6:
    case 9:
      sound = new AudioNode(assetManager, "Sounds/bonus.ogg", false);
      break;
    case 7:
      sound = new AudioNode(assetManager, "Sounds/portal.ogg", false);
      break;
    case 8:
      sound = new AudioNode(assetManager, "Sounds/upgrade.ogg", false);
      break;
    case 10:
      sound = new AudioNode(assetManager, "Sounds/screams/scream" + random.nextInt(3) + ".ogg", false);
      break;
    case 11:
      sound = new AudioNode(assetManager, "Sounds/screams/spooky.ogg", false);
      break;
    case 12:
      sound = new AudioNode(assetManager, "Sounds/alien/alien" + random.nextInt(3) + ".ogg", false);
      break;
    case 13:
      sound = new AudioNode(assetManager, "Sounds/wormhole/wormhole" + random.nextInt(5) + ".ogg", false);
      break;
  }
  if (timeMultiplier < 0) {
    timeMultiplier = 0;
  }
  sound.setPitch(timeMultiplier * .5f + .5f);
  sound.setPositional(false);
  sound.setLooping(false);
  sound.setVolume(1);
  rootNode.attachChild(sound);
  sound.playInstance();
}

/**
 * Fires from a ring of 30 shot slots and overwrites the oldest even if it is still flying. player
 * marks which side the shot hurts, and level picks look, size and speed: -1 is the cannon, -2 the
 * player turret, -3 to -5 the drone guns, -100 a self-destruct chunk, and for enemies their type
 * number.
 */
public void shoot(boolean player, Vector3f origin, Vector3f direction, int level) {
  if (shotAlive[shotPhase]) {
    rootNode.detachChild(shotGeo[shotPhase]);
  }
  box = new Box(.3f, 0, .3f);
  shotSpin[shotPhase] = 0;
  if (player) {
    playerShot[shotPhase] = true;
    // Player shots move toward -x, up-screen, and start one unit ahead of the origin unless a case
    // sets otherwise.
    switch (level) {
      case -100:
        shotSpin[shotPhase] = random.nextFloat() * .2f - .1f;
        box = new Box(.6f, 0, .6f);
        playSound(3);
        tex = assetManager.loadTexture("Textures/Player/chunk" + chunkPhase + ".png");
        // Chunks scatter at up to .1 per axis from a random point near the origin.
        shotVelocity[shotPhase] = new Vector3f(random.nextFloat() * .2f - .1f, 0, random.nextFloat() * .2f - .1f);
        shotPosition[shotPhase] = new Vector3f(origin.add(random.nextFloat() * .5f - .25f, 0, random.nextFloat() * .5f - .25f));
        chunkPhase++;
        if (chunkPhase == 5) {
          chunkPhase = 0;
        }
        break;
      case -5:
        playSound(4);
        tex = assetManager.loadTexture("Textures/Weapons/turret.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.35f));
        if (random.nextBoolean()) {
          shotPosition[shotPhase] = new Vector3f(origin.add(0, 0, .8f));
        } else {
          shotPosition[shotPhase] = new Vector3f(origin.add(0, 0, -.8f));
        }
        box = new Box(.4f, 0, .4f);
        break;
      case -4:
        playSound(0);
        tex = assetManager.loadTexture("Textures/Weapons/heavyshot.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.7f).add(0, 0, random.nextFloat() * .05f - .025f));
        shotPosition[shotPhase] = new Vector3f(origin.add(-1, 0, 0));
        box = new Box(.45f, 0, .45f);
        break;
      case -3:
        playSound(0);
        tex = assetManager.loadTexture("Textures/Weapons/shot.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.5f).add(0, 0, random.nextFloat() * .05f - .025f));
        shotPosition[shotPhase] = new Vector3f(origin.add(-1, 0, 0));
        box = new Box(.4f, 0, .4f);
        break;
      // Player turret shots start beside the ship, .5 to either side on z, from playerPosition
      // rather than origin.
      case -2:
        playSound(4);
        tex = assetManager.loadTexture("Textures/Weapons/turret.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        if (random.nextBoolean()) {
          shotPosition[shotPhase] = new Vector3f(playerPosition.add(0, .1f, .5f));
        } else {
          shotPosition[shotPhase] = new Vector3f(playerPosition.add(0, .1f, -.5f));
        }
        box = new Box(.3f, 0, .3f);
        break;
      case -1:
        box = new Box(.5f, 0, .5f);
        playSound(0);
        tex = assetManager.loadTexture("Textures/Weapons/playershot.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.6f).add(0, 0, random.nextFloat() * .1f - .05f));
        shotPosition[shotPhase] = new Vector3f(origin.add(-1, 0, 0));
        break;
    }
  } else {
    // Enemy shots start .5 down-screen of the shooter and mostly fly straight down-screen; types
    // 20, 28 and 104 to 106 aim at the player's current position instead.
    playerShot[shotPhase] = false;
    shotPosition[shotPhase] = new Vector3f(origin.add(.5f, 0, 0));
    switch (level) {
      case 0:
        tex = assetManager.loadTexture("Textures/Weapons/bugrocket.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 1:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 2:
        tex = assetManager.loadTexture("Textures/Weapons/plasma.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        box = new Box(.2f, 0, .2f);
        break;
      case 3:
        tex = assetManager.loadTexture("Textures/Weapons/plasma2.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.4f));
        box = new Box(.4f, 0, .4f);
        break;
      case 4:
        tex = assetManager.loadTexture("Textures/Weapons/torpedo.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 5:
        tex = assetManager.loadTexture("Textures/Weapons/bigplasma.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.4f));
        box = new Box(.4f, 0, .4f);
        break;
      case 6:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 7:
        tex = assetManager.loadTexture("Textures/Weapons/bugrocket.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.2f));
        break;
      case 8:
        tex = assetManager.loadTexture("Textures/Weapons/bugrocket.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 9:
        tex = assetManager.loadTexture("Textures/Weapons/shell.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.2f).add(0, 0, random.nextFloat() * .1f - .05f));
        break;
      case 10:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 11:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 12:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.2f));
        break;
      case 13:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.25f));
        break;
      case 14:
        tex = assetManager.loadTexture("Textures/Weapons/plasma2.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.2f));
        break;
      case 15:
        shotSpin[shotPhase] = random.nextFloat() * .2f - .1f;
        tex = assetManager.loadTexture("Textures/Weapons/trishot.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.2f));
        break;
      case 16:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.2f));
        break;
      case 17:
        tex = assetManager.loadTexture("Textures/Weapons/double.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.2f));
        break;
      case 18:
        tex = assetManager.loadTexture("Textures/Weapons/bigplasma2.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.25f));
        break;
      case 19:
        tex = assetManager.loadTexture("Textures/Weapons/lightrocket.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.2f));
        break;
      case 20:
        shotSpin[shotPhase] = .1f;
        box = new Box(.2f, 0, .2f);
        tex = assetManager.loadTexture("Textures/Weapons/turret2.png");
        shotVelocity[shotPhase] = new Vector3f(playerPosition.subtract(origin).normalize().mult(.2f));
        break;
      case 21:
        shotSpin[shotPhase] = .1f;
        box = new Box(.2f, 0, .2f);
        tex = assetManager.loadTexture("Textures/Weapons/bigplasma2.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.2f).add(0, 0, random.nextFloat() * .02f - .01f));
        break;
      case 22:
        tex = assetManager.loadTexture("Textures/Weapons/plasma2.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 23:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 24:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 26:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 28:
        box = new Box(.3f, 0, .3f);
        shotPosition[shotPhase] = new Vector3f(origin.add(1.7f, 0, 0));
        tex = assetManager.loadTexture("Textures/Weapons/torpedo.png");
        shotVelocity[shotPhase] = new Vector3f(playerPosition.subtract(origin).normalize().mult(.2f));
        break;
      case 29:
        shotSpin[shotPhase] = .1f;
        box = new Box(.3f, 0, .3f);
        shotPosition[shotPhase] = new Vector3f(origin.add(1, 0, 0));
        tex = assetManager.loadTexture("Textures/Weapons/ring.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 30:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 31:
        tex = assetManager.loadTexture("Textures/Weapons/photon.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        break;
      case 100:
        tex = assetManager.loadTexture("Textures/Weapons/bigplasma.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.4f));
        box = new Box(.4f, 0, .4f);
        break;
      case 101:
        tex = assetManager.loadTexture("Textures/Weapons/bigplasma.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.4f));
        box = new Box(.4f, 0, .4f);
        break;
      case 102:
        tex = assetManager.loadTexture("Textures/Weapons/bigshell.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.3f));
        box = new Box(.3f, 0, .3f);
        break;
      case 103:
        tex = assetManager.loadTexture("Textures/Weapons/bigplasma.png");
        shotVelocity[shotPhase] = new Vector3f(direction.mult(.5f).add(0, 0, random.nextFloat() * .05f - .025f));
        box = new Box(.5f, 0, .5f);
        break;
      case 104:
        shotPosition[shotPhase] = new Vector3f(origin.add(3, 0, 0));
        shotSpin[shotPhase] = .1f;
        box = new Box(.2f, 0, .2f);
        tex = assetManager.loadTexture("Textures/Weapons/turret2.png");
        shotVelocity[shotPhase] = new Vector3f(playerPosition.subtract(origin).normalize().mult(.25f));
        break;
      case 105:
        shotPosition[shotPhase] = new Vector3f(origin.add(0, 0, 2.5f));
        shotSpin[shotPhase] = .1f;
        box = new Box(.2f, 0, .2f);
        tex = assetManager.loadTexture("Textures/Weapons/turret2.png");
        shotVelocity[shotPhase] = new Vector3f(playerPosition.subtract(origin).normalize().mult(.25f));
        break;
      case 106:
        shotPosition[shotPhase] = new Vector3f(origin.add(0, 0, -2.5f));
        shotSpin[shotPhase] = .1f;
        box = new Box(.2f, 0, .2f);
        tex = assetManager.loadTexture("Textures/Weapons/turret2.png");
        shotVelocity[shotPhase] = new Vector3f(playerPosition.subtract(origin).normalize().mult(.25f));
        break;
    }
    // Every difficulty step adds .01 of down-screen speed, so .3 becomes .4 at difficulty 10.
    shotVelocity[shotPhase].x += difficulty * .01f;
  }
  shotGeo[shotPhase].setMesh(box);
  shotAlive[shotPhase] = true;
  // Each shot gets a fresh material for its texture.
  Material shotMat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
  tex.setMagFilter(MagFilter.Nearest);
  shotMat.setTexture("ColorMap", tex);
  shotMat.getAdditionalRenderState().setDepthWrite(false);
  shotMat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
  shotMat.getAdditionalRenderState().setAlphaTest(true);
  shotGeo[shotPhase].setMaterial(shotMat);

  shotGeo[shotPhase].setLocalTranslation(shotPosition[shotPhase]);
  shotGeo[shotPhase].setLocalRotation(Matrix3f.ZERO);
  rootNode.attachChild(shotGeo[shotPhase]);
  shotPhase++;
  if (shotPhase == totalShot) {
    shotPhase = 0;
  }
}

/**
 * Moves each live shot and resolves its hits. A shot within 1.5 of a rock bursts there, and shots
 * past x 15 either way end. Player shots hit an enemy slot whose position lies within that slot's
 * hitbox, and enemy shots hit the player within 1 unit.
 */
public void updateShots() {
  for (int i = 0; i < totalShot; i++) {
    if (shotAlive[i]) {
      for (int j = 0; j < rockPosition.length; j++) {
        if (shotPosition[i].distance(rockPosition[j]) < 1.5f) {
          playSound(3);
          explosion(false, shotPosition[i]);
          shotAlive[i] = false;
          rootNode.detachChild(shotGeo[i]);
          break;
        }
      }
      if (shotPosition[i].x > 15 || shotPosition[i].x < -15) {
        shotAlive[i] = false;
        rootNode.detachChild(shotGeo[i]);
      } else {

        shotPosition[i].addLocal(shotVelocity[i].mult(timeMultiplier));
        shotGeo[i].rotate(0, shotSpin[i] * timeMultiplier, 0);
        shotGeo[i].setLocalTranslation(shotPosition[i]);
        if (playerShot[i]) {
          for (int j = 0; j < totalEnemies; j++) {
            // The enemy loses 1 health, or 20 after self-destruct, and is knocked back; the hit
            // scores 10, plus 50 for a kill.
            if (shotPosition[i].distance(enemyPosition[j]) < enemyHitbox[j]) {
              if (selfDestructed) {
                enemyHealth[j] -= 20;
              } else {
                enemyHealth[j]--;
              }
              enemyPosition[j].addLocal(-random.nextFloat() * .2f, 0, random.nextFloat() * .2f - .1f);
              if (enemyHealth[j] <= 0) {
                playSound(3);
                enemyDead[j] = true;
                score += 50;
              }
              shotAlive[i] = false;
              explosion(false, shotPosition[i]);
              rootNode.detachChild(shotGeo[i]);
              playSound(1);
              score += 10;
              break;
            }
          }
        } else {
          // Hitting the player costs .2 shield and adds shake.
          if (shotPosition[i].distance(playerPosition) < 1) {
            explosion(false, shotPosition[i]);
            shotAlive[i] = false;
            shield -= .2f;
            shake += .2f;
            rootNode.detachChild(shotGeo[i]);
            playSound(2);
            break;
          }
        }
      }
    }
  }
}

/**
 * Scenery pass: spins the background, moves floaters down-screen and recycles them past x 25, and
 * moves the portal.
 */
public void updateFloaters() {
  if (!atmosphere) {
    // The background spins .002 radians per scaled frame in backRotate's direction, except in
    // cloud sectors.
    backGeo.rotate(0, .002f * timeMultiplier * backRotate, 0);
  }
  for (int i = 0; i < totalFloaters; i++) {

    if (floaterPosition[i].x > 25) {
      if (atmosphere) {
        floaterAngular[i] = 0;
        floaterPosition[i] = new Vector3f(-25 - random.nextFloat() * 30, 5 - random.nextFloat() * 15, random.nextFloat() * 15 - 7.5f);
        floaterVelocity[i] = new Vector3f(.08f + random.nextFloat() * .15f, 0, 0);
      } else {
        floaterAngular[i] = random.nextFloat() * .4f - .2f;
        floaterPosition[i] = new Vector3f(-25 - random.nextFloat() * 30, -3 - random.nextFloat() * 7, random.nextFloat() * 15 - 7.5f);
        floaterVelocity[i] = new Vector3f(.1f + random.nextFloat() * .15f, 0, random.nextFloat() * .05f - .025f);
      }
    } else {
      floaterPosition[i].addLocal(floaterVelocity[i].mult(timeMultiplier));
      floaterGeo[i].rotate(0, floaterAngular[i] * timeMultiplier, 0);
    }
    floaterGeo[i].setLocalTranslation(floaterPosition[i]);
  }

  // A portal that passes x 20 without being entered is moved back out, 60 units in a wormhole or
  // 200 outside, with a new tint. portalBackground is kept, so the window still shows the same
  // next sector.
  if (portalPosition.x > 20) {
    if (subspace) {
      portalPosition = new Vector3f(-60, -2, random.nextFloat() * 15 - 7.5f);
    } else {
      portalPosition = new Vector3f(-200, -3, random.nextFloat() * 15 - 7.5f);
    }

    portalR = random.nextFloat() * .5f + .5f;
    portalG = random.nextFloat() * .5f + .5f;
    portalB = random.nextFloat() * .5f + .5f;
    portalMat.setColor("Color", new ColorRGBA(portalR, portalG, portalB, 1));
    windowMat.setColor("Color", new ColorRGBA(portalR, portalG, portalB, 1));
  } else {
    // The portal drifts down-screen at .1 per scaled frame, the same speed as the pickup.
    portalPosition.addLocal(timeMultiplier * .1f, 0, 0);
  }
  windowGeo.setLocalTranslation(portalPosition.add(0, -.05f, .1f));
  portalGeo.setLocalTranslation(portalPosition);
  portalGeo.rotate(0, timeMultiplier * .1f, 0);
  windowGeo.rotate(0, timeMultiplier * .1f, 0);
}

}
