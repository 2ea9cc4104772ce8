/*
 * Plays short stretches of a run on the render thread. Each test calls newRun, which resets Main
 * and starts a run with a menu click, and most tests then move every enemy off screen. After that,
 * the tests call Main's per-frame methods directly, so each call is one frame of that part of the
 * game, and they set fields to place enemies, shots, bonuses and portals exactly. Assertions read
 * Main's fields and the scene parents of its geometries. Shots live in a ring indexed from
 * shotPhase, and lastShot finds the slot that shoot has just written.
 */
package digital.barbarian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import org.junit.Test;

/** Short play tests, one for each part of a run, each started from the menu by a click. */
public class PlayTest extends GameTest {

  @Test
  public void steerAndFire() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      Vector3f point = at(4, 2);
      Vector3f screen = app.getCamera().getScreenCoordinates(point);
      // A playerShootTime of 20 is short of the reload a click needs, so no shot is fired. At 21,
      // one click both sets the target and fires, and the timer goes back to 0.
      app.playerShootTime = 20;
      click(screen.x, screen.y);
      assertEquals(0, liveShots());
      app.playerShootTime = 21;
      click(screen.x, screen.y);
      assertEquals(1, app.playerTarget.x, .1f); // the cursor lands on a whole pixel
      assertEquals(2, app.playerTarget.z, .1f);
      assertEquals(1, liveShots());
      assertTrue(app.playerShot[0]);
      assertEquals(0, app.playerShootTime);

      // A hundred frames of steering bring the ship within .6 of its target.
      for (int i = 0; i < 100; i++) {
        app.updatePlayer();
      }
      assertTrue(app.playerPosition.distance(app.playerTarget) < .6f);
      // With a target far to the upper right, the ship stops at x 14, z -7.5 after a thousand
      // frames, however far off the target lies.
      app.playerTarget.set(100, 0, -100);
      for (int i = 0; i < 1000; i++) {
        app.updatePlayer();
      }
      assertEquals(14, app.playerPosition.x, 0);
      assertEquals(-7.5f, app.playerPosition.z, 0);

      // In subspace a click fires nothing, even with the reload long past.
      app.subspace = true;
      app.playerShootTime = 100;
      click(screen.x, screen.y);
      assertEquals(1, liveShots());
    });
  }

  @Test
  public void combatAndScore() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      app.score = 0;
      // The enemy has two health and takes two shots. Each shot is placed on the enemy with zero
      // velocity, so the same updateShots call sees the hit.
      app.enemyHealth[0] = 2;
      app.enemyHitbox[0] = .5f;
      app.enemyPosition[0].set(-5, 0, 0);
      for (int hit = 0; hit < 2; hit++) {
        app.shoot(true, app.playerPosition, new Vector3f(-1, 0, 0), -1);
        int shot = lastShot();
        app.shotPosition[shot].set(app.enemyPosition[0]);
        app.shotVelocity[shot].set(0, 0, 0);
        app.updateShots();
        assertFalse(app.shotAlive[shot]);
      }
      assertTrue(app.enemyDead[0]);
      // After both hits the enemy is dead and the score is 70.
      assertEquals(10 + 50 + 10, app.score);

      // A second enemy .9 to the side of the dead one is killed by the next enemy() call, for 100
      // more points.
      app.enemyPosition[1].set(app.enemyPosition[0].add(0, 0, .9f));
      app.enemy();
      assertTrue(app.enemyDead[1]);
      assertEquals(70 + 100, app.score);
      // After the call above and 240 more, the dead enemy is still spawned; the next call unspawns
      // it and takes it off the scene.
      for (int frame = 1; frame < 241; frame++) {
        app.enemy();
      }
      assertTrue(app.enemySpawned[0]);
      app.enemy();
      assertFalse(app.enemySpawned[0]);
      assertNull(app.enemyGeo[0].getParent());

      app.score = 0;
      // A dead type-100 enemy with its death time at 0 scores 500 on a single enemy() call; it
      // sits far from the other enemies.
      app.enemyType[2] = 100;
      app.enemyHitbox[2] = 3;
      app.enemyDead[2] = true;
      app.enemyDeadTime[2] = 0;
      app.enemyPosition[2].set(-500, 0, 0);
      app.enemy();
      assertEquals(500, app.score);
    });
  }

  @Test
  public void damageDeathAndRestart() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      // An enemy shot, flagged by false, placed half a unit off the ship on each axis brings the
      // shield to .8.
      app.shoot(false, app.playerPosition, new Vector3f(1, 0, 0), 0);
      app.shotPosition[0].set(app.playerPosition.add(.5f, 0, .5f));
      app.shotVelocity[0].set(0, 0, 0);
      app.updateShots();
      assertEquals(.8f, app.shield, 1e-5f);

      // With the shield below zero, a live drone with 2 health loses one health, the shield comes
      // back to about 0 and the player lives.
      app.droneHealth[0] = 2;
      app.shield = -.3f;
      app.updatePlayer();
      assertEquals(1, app.droneHealth[0]);
      assertFalse(app.droneDead[0]);
      assertEquals(0, app.shield, .01f);
      assertFalse(app.playerDead);

      // With every drone dead, a negative shield kills the player and sets the death message.
      for (int i = 0; i < app.maxDrones; i++) {
        app.droneDead[i] = true;
      }
      app.shield = -.3f;
      app.updatePlayer();
      assertTrue(app.playerDead);
      assertEquals("AGGHHHH!!!", app.message);

      // At playerDeadTime 61 the click self-destructs and releases five new shots. One of them,
      // set on an enemy with 25 health, leaves it at 5.
      app.playerDeadTime = 61;
      int shots = liveShots();
      click(WIDTH / 2, HEIGHT / 2);
      assertTrue(app.selfDestructed);
      assertEquals(shots + 5, liveShots());
      app.enemyHealth[3] = 25;
      app.enemyHitbox[3] = .5f;
      int chunk = lastShot();
      app.shotPosition[chunk].set(-8, 0, 5);
      app.shotVelocity[chunk].set(0, 0, 0);
      app.enemyPosition[3].set(-8, 0, 5);
      app.updateShots();
      assertEquals(5, app.enemyHealth[3]);

      // At 121 the click ends the run: the score of 700 is added to totalScore (100 becomes 800),
      // topScore keeps the higher 5000 and the menu returns.
      Main.totalScore = 100;
      Main.topScore = 5000;
      app.score = 700;
      app.playerDeadTime = 121;
      click(WIDTH / 2, HEIGHT / 2);
      assertEquals(800, Main.totalScore);
      assertEquals(5000, Main.topScore);
      assertTrue(app.menuOpen);
      assertFalse(app.playerDead);
    });
  }

  @Test
  public void bonuses() throws Throwable {
    run(() -> {
      newRun();
      app.score = 0;
      // A type-0 bonus leaves the shield at 1.2, gives 100 points and is used up.
      pickUp(0);
      assertEquals(1.2f, app.shield, 0);
      assertEquals(100, app.score);
      assertFalse(app.bonusSpawned);

      // Type 1 lowers shoot speed from 20 to 19. With the speed already at 5, the next type-1
      // bonus leaves it at 5 and the turret count is 1.
      pickUp(1);
      assertEquals(19, app.playerShootSpeed);
      app.playerShootSpeed = 5;
      pickUp(1);
      assertEquals(5, app.playerShootSpeed);
      assertEquals(1, app.playerTurrets);

      // Type 2 raises speed from .2 to .21. With the speed at .3, the next one leaves it at .3,
      // and recharge is .0011 afterwards.
      pickUp(2);
      assertEquals(.21f, app.playerSpeed, 1e-6f);
      app.playerSpeed = .3f;
      pickUp(2);
      assertEquals(.3f, app.playerSpeed, 0);
      assertEquals(.0011f, app.playerRecharge, 1e-7f);

      // Type 3 revives drone slot 2 as type 0, while slot 3 stays dead.
      app.droneDead[3] = true;
      pickUp(3);
      assertFalse(app.droneDead[2]);
      assertEquals(0, app.droneType[2]);
      assertTrue(app.droneDead[3]);

      // A dead player collects nothing: the score holds and the bonus stays spawned.
      app.playerDead = true;
      int score = app.score;
      pickUp(0);
      assertEquals(score, app.score);
      assertTrue(app.bonusSpawned);
    });
  }

  /** Spawns a bonus where none is, of the given type, on the player, and lets bonus() run. */
  static void pickUp(int type) {
    // A pickup needs a spawned bonus, so this call spawns one first. The type and position are set
    // after it, which overwrites whatever the spawn chose.
    if (!app.bonusSpawned) {
      app.bonus();
    }
    app.bonusType = type;
    app.bonusPosition = app.playerPosition.clone();
    app.bonus();
  }

  @Test
  public void dronesTurretsAndReinforcements() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      // At time 4999 the next updatePlayer brings reinforcements: dead drone slot 2 returns with a
      // type from 1 to 3, slot 3 stays dead, and drone() then adds slot 2 to the scene.
      app.time = 4999;
      app.updatePlayer();
      assertFalse(app.droneDead[2]);
      assertTrue(app.droneType[2] >= 1 && app.droneType[2] <= 3);
      assertTrue(app.droneDead[3]);
      app.drone();
      assertTrue(app.droneSpawned[2]);
      assertSame(app.getRootNode(), app.droneGeo[2].getParent());

      app.enemyPosition[4].set(app.playerPosition.add(-5, 0, 0));
      // A cooldown of 116 is one frame short. The first update fires nothing; the second fires one
      // player shot with x velocity below -.29 at the enemy 5 units off and resets the cooldown.
      app.playerTurrets = 4;
      app.playerTurretCooldown = 116;
      int shots = liveShots();
      app.updatePlayer();
      assertEquals(shots, liveShots());
      app.updatePlayer();
      assertEquals(shots + 1, liveShots());
      int shot = lastShot();
      assertTrue(app.playerShot[shot]);
      assertTrue(app.shotVelocity[shot].x < -.29f);
      assertEquals(0, app.playerTurretCooldown);
    });
  }

  @Test
  public void wormholesAndSectors() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      app.score = 0;
      app.difficulty = 0;
      // Touching a portal from normal space enters subspace. It adds 1000 points, lowers
      // difficulty by one, moves the portal to x -60, builds 30 floaters and sets the message.
      app.portalPosition = app.playerPosition.add(-3, 0, 0);
      app.updatePlayer();
      assertTrue(app.subspace);
      assertEquals(1000, app.score);
      assertEquals(-1, app.difficulty);
      assertEquals(-60, app.portalPosition.x, 0);
      assertEquals(30, app.floaterGeo.length);
      assertEquals("WORMHOLE ENTERED!", app.message);

      // Leaving subspace loads sector 12. It sets that background texture, copies the portal tint
      // into R, G and B, and makes an atmosphere with no rocks and 10 to 29 cloud floaters.
      app.portalBackground = 12;
      ColorRGBA tint = new ColorRGBA(app.portalR, app.portalG, app.portalB, 1);
      app.portalPosition = app.playerPosition.add(-3, 0, 0);
      app.updatePlayer();
      assertFalse(app.subspace);
      assertEquals(12, app.background);
      assertEquals("Textures/Backgrounds/back12.png", textureOf(app.backGeo));
      assertEquals(tint, new ColorRGBA(app.R, app.G, app.B, 1));
      assertTrue(app.atmosphere);
      assertEquals(0, app.rockiness);
      assertTrue(app.totalFloaters >= 10 && app.totalFloaters < 30);
      assertTrue(textureOf(app.floaterGeo[0]).startsWith("Textures/Clouds/"));

      // A portal 10 units away lowers the time multiplier by .005 on the first frame, and after
      // 200 more frames it holds at about .5.
      app.timeMultiplier = 1;
      app.portalPosition = app.playerPosition.add(-10, 0, 0);
      app.updatePlayer();
      assertEquals(.995f, app.timeMultiplier, 1e-5f);
      for (int i = 0; i < 200; i++) {
        app.updatePlayer();
      }
      assertEquals(.5f, app.timeMultiplier, .006f);
    });
  }

  @Test
  public void rocksAndFloaters() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      // With rocksSpawned false, rocks() spawns the rocks. Rock 0 is then set still on the ship,
      // and the next call takes .05 from the shield and kills enemy 5, one unit away.
      app.rockiness = 1;
      app.rocksSpawned = false;
      app.rocks();
      app.rockPosition[0] = app.playerPosition.clone();
      app.rockVelocity[0].set(0, 0, 0);
      app.enemyPosition[5].set(app.playerPosition.add(1, 0, 0));
      app.rocks();
      assertEquals(.95f, app.shield, 1e-6f);
      assertTrue(app.enemyDead[5]);

      // A player shot at the rock's spot is removed by updateShots.
      app.shoot(true, app.playerPosition, new Vector3f(-1, 0, 0), -1);
      app.shotPosition[0].set(app.playerPosition);
      app.updateShots();
      assertFalse(app.shotAlive[0]);

      // A floater past x 25 is moved to -25 or beyond.
      app.totalFloaters = 1;
      app.initFloaters();
      app.floaterPosition[0].x = 26;
      app.updateFloaters();
      assertTrue(app.floaterPosition[0].x <= -25);
    });
  }

  @Test
  public void hud() throws Throwable {
    run(() -> {
      newRun();
      // The displayed score climbs 10 per update toward the real score: 10 after one update, 30
      // after four.
      app.score = 30;
      app.displayScore = 0;
      app.updateInterface();
      assertEquals("10", app.scoreText.getText());
      for (int i = 0; i < 3; i++) {
        app.updateInterface();
      }
      assertEquals("30", app.scoreText.getText());

      // With messageTime 2 the message shows for two updates, and the third blanks the text to a
      // single space.
      app.message = "BEEP!";
      app.messageTime = 2;
      app.updateInterface();
      app.updateInterface();
      assertEquals("BEEP!", app.text.getText());
      app.updateInterface();
      assertEquals(" ", app.text.getText());

      // Portrait 105 tints the text green and portrait 200 tints it red, both at alpha .7.
      app.changePortrait(105);
      assertEquals(new ColorRGBA(0, 1, 0, .7f), app.text.getColor());
      app.changePortrait(200);
      assertEquals(new ColorRGBA(1, 0, 0, .7f), app.text.getColor());
    });
  }

  @Test
  public void sounds() throws Throwable {
    run(() -> {
      newRun();
      // A time multiplier of .6 gives a sound pitch of .8, and the sound is attached to the root
      // node.
      app.timeMultiplier = .6f;
      app.playSound(6);
      assertEquals(.8f, app.sound.getPitch(), 1e-6f);
      assertSame(app.getRootNode(), app.sound.getParent());
      assertTrue(app.sound.getAudioData().getDuration() > 0);

      // playSound raises a negative multiplier to 0, which gives a pitch of .5.
      app.timeMultiplier = -.3f;
      app.playSound(3);
      assertEquals(0, app.timeMultiplier, 0);
      assertEquals(.5f, app.sound.getPitch(), 0);
    });
  }
}
