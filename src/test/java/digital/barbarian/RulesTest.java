/*
 * Checks single rules of Main on the render thread, one group of related cases per test. Each test
 * calls newRun, sets the fields a rule reads, then calls one Main method for a frame or two and
 * asserts the fields and scene parents it changes. Where a result rests on random rolls, the seed
 * of Main's own random is fixed first, so the rolls repeat on every run. The respawnAll helper
 * unspawns every enemy, so a single enemy() call respawns them all.
 */
package digital.barbarian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import org.junit.Test;

/** The rules and branches that play rests on, a group of related cases each. */
public class RulesTest extends GameTest {

  @Test
  public void deathTimersGuardSelfDestructAndRestart() throws Throwable {
    run(() -> {
      newRun();
      app.playerDead = true;
      // Clicks are ignored until playerDeadTime passes 60. At 61 a click self-destructs, resets
      // the timer and shows the fireball texture, and at 120 a click still does not reach the
      // menu.
      app.playerDeadTime = 60;
      click(WIDTH / 2, HEIGHT / 2);
      assertFalse(app.selfDestructed);
      app.playerDeadTime = 61;
      click(WIDTH / 2, HEIGHT / 2);
      assertTrue(app.selfDestructed);
      assertEquals(0, app.playerDeadTime);
      assertEquals("Textures/Player/fireball.png", textureOf(app.playerGeo));
      app.playerDeadTime = 120;
      click(WIDTH / 2, HEIGHT / 2);
      assertFalse(app.menuOpen);

      newRun();
      // Without a click, simpleUpdate opens the menu by itself: the first frame from 799 leaves it
      // shut and the second opens it.
      app.playerDead = true;
      app.playerDeadTime = 799;
      app.simpleUpdate(1 / 30f);
      assertFalse(app.menuOpen);
      app.simpleUpdate(1 / 30f);
      assertTrue(app.menuOpen);
    });
  }

  @Test
  public void topScoreKeepsTheBest() throws Throwable {
    run(() -> {
      newRun();
      // restartGame adds the score of 250 to totalScore, keeps the larger of 100 and 250 as
      // topScore and sets the score to 0.
      Main.topScore = 100;
      Main.totalScore = 0;
      app.score = 250;
      app.restartGame();
      assertEquals(250, Main.topScore);
      assertEquals(250, Main.totalScore);
      assertEquals(0, app.score);
    });
  }

  @Test
  public void spawnsFollowSectorAndDifficulty() throws Throwable {
    run(() -> {
      newRun();
      app.difficulty = 0;
      // Spawns that take a sector type get 31, which shows with the fighter3 texture.
      app.typeA = app.typeB = app.typeC = 31;
      app.random.setSeed(1); // the same rolls, and so the same rerolls of the types, every time
      respawnAll();
      int fighters = 0;
      for (int i = 0; i < app.totalEnemies; i++) {
        if (app.enemyType[i] == 31) {
          assertEquals("Textures/Enemies/fighter3.png", textureOf(app.enemyGeo[i]));
          fighters++;
        }
        assertTrue(app.enemyType[i] < 100);
        // Spawns stand 15 to 30 units off the top, with their first shot not yet due.
        assertTrue(app.enemyPosition[i].x <= -15 && app.enemyPosition[i].x >= -30);
        assertTrue(app.enemyFireTime[i] < app.enemyFirePeriod[i]);
      }
      assertTrue(fighters > 0);

      app.difficulty = 1000; // big enemies on every spawn, fire periods down to the floor
      respawnAll();
      for (int i = 0; i < app.totalEnemies; i++) {
        assertTrue(app.enemyType[i] >= 100 && app.enemyType[i] <= 106);
        assertEquals(20, app.enemyFirePeriod[i]);
      }

      // In subspace every spawn is type 1000 and rotating.
      app.subspace = true;
      respawnAll();
      for (int i = 0; i < app.totalEnemies; i++) {
        assertEquals(1000, app.enemyType[i]);
        assertTrue(app.rotatingEnemy[i]);
      }
    });
  }

  static void respawnAll() {
    for (int i = 0; i < app.totalEnemies; i++) {
      app.enemySpawned[i] = false;
    }
    app.enemy();
  }

  @Test
  public void enemiesMoveFireHomeAndLeave() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      // One enemy() call moves this enemy from x -2 to -1.8 and sets y to .2. Its fire time has
      // reached its period, so it fires one shot and the timer resets.
      app.enemyType[0] = 0;
      app.enemyPosition[0].set(-2, 0, 4);
      app.enemyVelocity[0].set(.2f, 0, 0);
      app.enemyFirePeriod[0] = 100;
      app.enemyFireTime[0] = 100;
      app.homingEnemy[0] = false;
      int shots = liveShots();
      app.enemy();
      assertEquals(-1.8f, app.enemyPosition[0].x, 1e-5f);
      assertEquals(.2f, app.enemyPosition[0].y, 1e-6f);
      assertEquals(shots + 1, liveShots());
      assertEquals(0, app.enemyFireTime[0]);

      // A homing enemy with a shot due fires nothing, and its z velocity turns negative.
      app.homingEnemy[0] = true;
      app.enemyFireTime[0] = 100;
      app.enemy();
      assertEquals(shots + 1, liveShots());
      assertTrue(app.enemyVelocity[0].z < 0);

      // An enemy past x 15 is unspawned and taken off the scene.
      app.enemyPosition[0].x = 16;
      app.enemy();
      assertFalse(app.enemySpawned[0]);
      assertNull(app.enemyGeo[0].getParent());
    });
  }

  @Test
  public void rammingCostsBothSides() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      app.score = 0;
      // Two enemies with 6 health each sit on the ship, but one frame rams only the first. That
      // enemy loses 5 health, the player gains 100 points, and the shield drops to .7 before
      // recharging.
      for (int j = 0; j < 2; j++) {
        app.enemyHealth[j] = 6;
        app.enemyHitbox[j] = 1;
        app.enemyPosition[j].set(app.playerPosition);
      }
      app.updatePlayer();
      assertEquals(1, app.enemyHealth[0]);
      assertEquals(6, app.enemyHealth[1]); // one enemy a frame
      assertEquals(100, app.score);
      assertEquals(.7f + .001f * .8f, app.shield, 1e-5f); // then recharged at time .8
      assertEquals(.8f, app.timeMultiplier, 1e-5f);

      // A second ram kills the first enemy, which has 1 health left, for 200 more points.
      app.enemyPosition[0].set(app.playerPosition);
      app.updatePlayer();
      assertTrue(app.enemyDead[0]);
      assertEquals(300, app.score);
    });
  }

  @Test
  public void shotsRingAndLeaveTheScreen() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      app.rockiness = 0;
      // Filling every slot brings shotPhase back to where it started. One more shot overwrites the
      // oldest slot with an enemy shot, and the ring stays full.
      int first = app.shotPhase;
      for (int i = 0; i < app.totalShot; i++) {
        app.shoot(true, at(0, 0), new Vector3f(-1, 0, 0), -1);
      }
      assertEquals(first, app.shotPhase);
      assertEquals(app.totalShot, liveShots());
      app.shoot(false, at(-10, 0), new Vector3f(1, 0, 0), 0); // the oldest slot is taken over
      assertFalse(app.playerShot[first]);
      assertEquals(app.totalShot, liveShots());

      // At difficulty 10, an enemy shot aimed along x moves at .4 a frame.
      app.difficulty = 10;
      app.shoot(false, at(-10, 0), new Vector3f(1, 0, 0), 0);
      int second = (first + 1) % app.totalShot, third = (first + 2) % app.totalShot;
      assertEquals(.4f, app.shotVelocity[second].x, 1e-6f);

      // At x -15.5 and 15.5 both shots are past the screen edges, so updateShots removes them and
      // takes them off the scene.
      app.shotPosition[second].x = -15.5f;
      app.shotPosition[third].x = 15.5f;
      app.updateShots();
      assertFalse(app.shotAlive[second]);
      assertFalse(app.shotAlive[third]);
      assertNull(app.shotGeo[third].getParent());
    });
  }

  @Test
  public void shieldRegeneratesAndTintsAndDifficultyRises() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      // A shield of .5 gives a tint of red 1, green .5 and alpha .25, and recharges by .001. At 1
      // the tint is white at alpha .5, and 1.2 neither recharges nor drops.
      app.shield = .5f;
      app.updatePlayer();
      ColorRGBA tint = (ColorRGBA) app.shieldMat.getParam("Color").getValue();
      assertEquals(1, tint.r, 0);
      assertEquals(.5f, tint.g, 1e-6f);
      assertEquals(.25f, tint.a, 1e-6f);
      assertEquals(.501f, app.shield, 1e-6f);

      app.shield = 1;
      app.updatePlayer();
      tint = (ColorRGBA) app.shieldMat.getParam("Color").getValue();
      assertEquals(new ColorRGBA(1, 1, 1, .5f), tint);
      app.shield = 1.2f;
      app.updatePlayer();
      assertEquals(1.2f, app.shield, 0);

      // At time 599 the next update raises difficulty from 3 to 4, and only once.
      app.time = 599;
      app.difficulty = 3;
      app.updatePlayer();
      assertEquals(4, app.difficulty);
      app.updatePlayer();
      assertEquals(4, app.difficulty);
    });
  }

  @Test
  public void turretsAndReinforcementsHoldBack() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      // An enemy 8.5 units off is out of turret range, so nothing fires, yet the cooldown still
      // goes to 0.
      app.playerTurrets = 4;
      app.playerTurretCooldown = 200;
      app.enemyPosition[0].set(app.playerPosition.add(-8.5f, 0, 0));
      int shots = liveShots();
      app.updatePlayer();
      assertEquals(shots, liveShots()); // out of range
      assertEquals(0, app.playerTurretCooldown);

      // In subspace, reinforcements at time 4999 leave drone slot 2 dead.
      app.subspace = true;
      app.time = 4999;
      app.updatePlayer();
      assertTrue(app.droneDead[2]);

      app.subspace = false;
      for (int i = 0; i < app.maxDrones; i++) {
        app.droneDead[i] = false;
      }
      app.message = "QUIET";
      app.time = 9999; // reinforcements with no dead slot
      app.updatePlayer();
      app.bonusType = 3; // a drone bonus with no dead slot
      app.bonusPosition = app.playerPosition.clone();
      app.bonus();
      assertFalse(app.bonusSpawned);
      // Neither full-slot case sets a message, and the drone bonus is still taken.
      assertEquals("QUIET", app.message);
    });
  }

  @Test
  public void turretShotOnLeavingSubspaceMeetsOnlyTheRocksThere() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      // portal() and one frame put the game in subspace, where there are no rocks.
      app.portal();
      app.simpleUpdate(1 / 30f); // subspace: no rocks
      clearEnemies();
      // With this seed, crossing back during the next frame builds sector 3 with rocks, and the
      // turret fires exactly one shot at the enemy five units off.
      app.portalBackground = 3;
      app.random.setSeed(2); // a sector with rocks
      app.playerTurrets = 4;
      app.playerTurretCooldown = 200;
      app.enemyPosition[0].set(app.playerPosition.add(-5, 0, 0));
      app.portalPosition = app.playerPosition.clone();
      int shots = liveShots();
      app.simpleUpdate(1 / 30f);
      assertFalse(app.subspace);
      assertTrue(app.rockiness > 0);
      assertEquals(shots + 1, liveShots());
    });
  }

  @Test
  public void portalsDriftBackAndDeadCrossingsWait() throws Throwable {
    run(() -> {
      newRun();
      clearEnemies();
      // A portal past x 20 drifts back to -200 in normal space and to -60 in subspace.
      app.portalPosition.x = 20.5f;
      app.updateFloaters();
      assertEquals(-200, app.portalPosition.x, 0);

      // The first portal() call enters subspace and the second leaves it for sector 11, which has
      // no atmosphere and five floaters per unit of rockiness.
      app.portalBackground = 11;
      app.portal();
      app.portal();
      assertFalse(app.atmosphere);
      assertEquals(app.rockiness * 5, app.totalFloaters);

      app.portal();
      assertTrue(app.subspace);
      app.portalPosition.x = 20.5f;
      app.updateFloaters();
      assertEquals(-60, app.portalPosition.x, 0);

      app.timeMultiplier = .8f;
      // A portal 8 units away in subspace raises the time multiplier by .001.
      app.portalPosition = app.playerPosition.add(-8, 0, 0);
      app.updatePlayer();
      assertEquals(.801f, app.timeMultiplier, 1e-5f); // no slowing in subspace

      // A dead player crossing a portal still leaves subspace, shows the crossing message and has
      // the death timer set back.
      app.playerDead = true;
      app.playerDeadTime = 500;
      app.portalPosition = app.playerPosition.clone();
      app.updatePlayer();
      assertFalse(app.subspace);
      assertEquals("WORMHOLE CROSSED...", app.message);
      assertEquals(1, app.playerDeadTime); // restarted, then this frame counted
    });
  }
}
