/*
 * Script host that lets a ScriptEngine act on the game. runCommand carries out one command code
 * and reads its arguments in a fixed order through cmdPos, and queryState answers numeric queries.
 * A command that returns false is not done; because cmdPos is reset on each call, a repeated call
 * re-reads the arguments from the start. runPrompt, runMoveStep and runDialog keep their progress
 * in the shared started flag and waitCounter, so only one of them can be part-way through at a
 * time. The static isActive and inCommand flags are shared with other classes: ActionHandler reads
 * isActive.
 */
import engine.script.runtime.ScriptEngine;
import engine.script.runtime.ScriptHost;
import engine.world.Board;
import javax.microedition.lcdui.Graphics;

public class CommandRunner implements ScriptHost {

  public ScriptEngine engine;
  /**
   * savedLayer and savedTarget hold the camera target that runMoveStep is moving away from.
   * readPos and cmdPos are argument cursors, set to 0 at the start of each query and each command.
   */
  int savedTarget, savedLayer, readPos, cmdPos;
  /**
   * Static so that other classes can test them without a reference. isActive is cleared whenever
   * the engine is stopped here, and inCommand keeps a prompt pending.
   */
  static boolean isActive, inCommand;
  GameCanvas game;
  private boolean started;
  /**
   * waitCounter counts the calls made by tickWait. stepsLeft is the wait limit that runMoveStep
   * computes, and lastCmd suppresses repeated log lines.
   */
  int waitCounter, stepsLeft, tickCount, lastCmd;
  boolean paused;

  public CommandRunner(GameCanvas gameCanvas) {
    tickCount = 0;
    readPos = 0;
    cmdPos = 0;
    paused = false;
    isActive = false;
    inCommand = false;
    started = false;
    waitCounter = 0;
    lastCmd = 0;
    // The engine is created with this object as its host and starts out not running.
    engine = new ScriptEngine(this, false, 3, 5, 5);
    game = gameCanvas;
    engine.setRunning(false);
    isActive = false;
    inCommand = false;
    started = false;
  }

  /**
   * Disposes the engine and drops the canvas. After this, any command that reaches game, such as a
   * prompt, throws NullPointerException.
   */
  public void reset() {
    engine.dispose();
    isActive = false;
    inCommand = false;
    game = null;
    started = false;
  }

  /**
   * Exceptions from the engine are printed and swallowed, so a bad text does not stop the caller.
   */
  public void showText(String text) {
    try {
      engine.showText(text);
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Logs both inputs, shows the text and then loads the name, in that order.
   */
  public void logAndLoad(String text, String name) {
    System.out.println(new StringBuffer().append("_str==").append(text).toString());
    System.out.println(new StringBuffer().append("_name==").append(name).toString());
    showText(text);
    loadName(name);
  }

  public void showBanner(String text) {
    engine.showBanner(text);
  }

  public void showMessage(String text) {
    engine.showMessage(text);
  }

  /**
   * Always reports success, whatever the engine's load did.
   */
  public boolean loadName(String name) {
    engine.loadName(name);
    return true;
  }

  public void draw(Graphics g) {}
  public void onTick(int frame) {}

  /**
   * Each call consumes the next query argument; queryState resets the cursor to 0.
   */
  private int nextReadInt() {
    return engine.getQueryInt(readPos++);
  }

  private String nextReadString() {
    return engine.getQueryString(readPos++);
  }

  /**
   * Query 12 reports needsRefresh as 1 or 0, query 28 returns the last unlocked value, and any
   * other query gives 0.
   */
  public int queryState(int param) {
    int result = 0;
    readPos = 0;
    switch (param) {
      case 12:
        result = GameScreen.needsRefresh ? 1 : 0;
        break;
      case 28:
        result = game.gameplay.lastUnlocked;
        break;
    }
    return result;
  }

  /**
   * Each call consumes the next command argument, so the order of these calls must match the
   * command's argument layout.
   */
  private int nextCmdInt() {
    return engine.getCmdInt(cmdPos++);
  }

  private String nextCmdString() {
    return engine.getCmdString(cmdPos++);
  }

  /**
   * Codes 0 and 1 show a text and finish at once. Codes 11 to 13 and 15 to 17 set the stage to the
   * code itself, and code 14 sets stage 0. Any other code opens a prompt that stays pending.
   */
  private boolean runPrompt() {
    int code = nextCmdInt();
    if (code == 0) {
      game.textBox.clear();
      // The third argument is screenHeight - 20 - font height - 10: a height of 320 and a font of
      // 16 give 274, while code 1 passes a fixed 28.
      game.textBox.setText(nextCmdString(), GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 20 - GameCanvas.font.getHeight() - 10, false, 0, 0xffffff);
      GameScreen.isFading = true;
      return true;
    }
    if (code == 1) {
      game.textBox.clear();
      game.textBox.setText(nextCmdString(), GameCanvas.screenWidth - 20, 28, false, 0, 0xffffff);
      GameScreen.messagePending = true;
      return true;
    }
    if (code == 11 || code == 12 || code == 13 || code == 15 || code == 16 || code == 17) {
      game.textBox.clear();
      GameScreen.setCurrentStage((byte) code);
      return true;
    }
    if (code == 14) {
      game.textBox.clear();
      GameScreen.setCurrentStage((byte) 0);
      return true;
    }
    // The first call for a blocking code reads the text and sets up the banner; only codes 2, 3
    // and 4 load one. Later calls read only the code, so the text is not read again.
    if (!started) {
      started = true;
      inCommand = true;
      GameScreen.needsRefresh = false;
      GameScreen.counter = code;
      if (code == 2) {
        GameScreen.banner = Geometry.loadImage("img/h0");
      } else if (code == 3) {
        GameScreen.banner = Geometry.loadImage("img/h2");
      } else if (code == 4) {
        GameScreen.banner = Geometry.loadImage("img/h1");
      }
      game.textBox.clear();
      // A won game uses the wider text layout and no effect. Otherwise a 207 effect with param 100
      // is spawned beside the text.
      if (game.gameplay.gameWon) {
        game.textBox.setText(nextCmdString(), GameCanvas.screenWidth - 40, GameCanvas.screenHeight - 30 - GameCanvas.font.getHeight() - 10, false, 0, 0xffffff);
      } else {
        game.textBox.setText(nextCmdString(), GameCanvas.screenWidth - 30, 44, false, 0, 0xffffff);
        game.effectLayer.spawn(0, 0, (short) 207,(byte) 0,(byte) 0, false, "null", (byte) 100, (byte) 0, (byte) 5, (short) 0);
      }
    }
    // Stays pending until inCommand is cleared elsewhere
    if (!inCommand) {
      // Because inCommand was just set on the first call, the prompt can finish only on a later
      // call. Finishing clears the text, the counter and the banner, and frees started.
      game.textBox.clear();
      started = false;
      GameScreen.counter = -1;
      GameScreen.banner = null;
      return true;
    }
    return false;
  }

  /**
   * Returns true on the call where the counter exceeds limit, then resets it: a limit of 2 gives
   * false, false and then true. Command 4 and camera moves share this counter.
   */
  private boolean tickWait(int limit) {
    ++waitCounter;
    if (waitCounter > limit) {
      waitCounter = 0;
      return true;
    }
    return false;
  }

  /**
   * Reads kind, layer and id. Kind 0 centres the camera on the object at once, kind 1 waits out a
   * camera move, and kind 2 centres on a pixel position. The layer codes are 3 for hero, 1 for
   * enemy, 0 for npc and 4 for effect.
   */
  private boolean runMoveStep() {
    int kind = nextCmdInt();
    int arg1 = nextCmdInt();
    int arg2 = nextCmdInt();
    if (kind == 0) {
      GameScreen.score = arg1;
      if (arg1 == 3) {
        // Pixel positions are turned into tiles before centering: x 200 with a tile size of 16
        // gives tile 12. score and subPhase record the layer and index as the current target.
        game.camera.centerOn(game.heroLayer.getX(game.heroLayer.indexOf((short) arg2)) / GameCanvas.tileSize, game.heroLayer.getY(game.heroLayer.indexOf((short) arg2)) / GameCanvas.tileSize, GameCanvas.tileSize);
        GameScreen.subPhase = game.heroLayer.indexOf((short) arg2);
      } else if (arg1 == 1) {
        game.camera.centerOn(game.enemyLayer.getX(game.enemyLayer.indexOf((short) arg2)) / GameCanvas.tileSize, game.enemyLayer.getY(game.enemyLayer.indexOf((short) arg2)) / GameCanvas.tileSize, GameCanvas.tileSize);
        GameScreen.subPhase = game.enemyLayer.indexOf((short) arg2);
      } else if (arg1 == 0) {
        game.camera.centerOn(game.npcLayer.getX(game.npcLayer.indexOf((short) arg2)) / GameCanvas.tileSize, game.npcLayer.getY(game.npcLayer.indexOf((short) arg2)) / GameCanvas.tileSize, GameCanvas.tileSize);
        GameScreen.subPhase = game.npcLayer.indexOf((short) arg2);
      }
      return true;
    }
    if (kind == 1) {
      // Kind 1 has two more arguments, which are read only to move the cursor past them.
      nextCmdInt();
      nextCmdInt();
      if (!started) {
        // The previous target comes from score and subPhase. Both the new and the old layer code
        // must be 0, 1, 3 or 4, or the board stays null and the distance lines throw
        // NullPointerException.
        savedLayer = GameScreen.score;
        savedTarget = GameScreen.subPhase;
        Board targetBoard = null;
        GameScreen.score = arg1;
        if (arg1 == 3) {
          GameScreen.subPhase = game.heroLayer.indexOf((short) arg2);
          targetBoard = game.heroLayer;
        } else if (arg1 == 1) {
          GameScreen.subPhase = game.enemyLayer.indexOf((short) arg2);
          targetBoard = game.enemyLayer;
        } else if (arg1 == 0) {
          GameScreen.subPhase = game.npcLayer.indexOf((short) arg2);
          targetBoard = game.npcLayer;
        } else if (arg1 == 4) {
          GameScreen.subPhase = game.effectLayer.indexOf((short) arg2);
          targetBoard = game.effectLayer;
        }
        Board oldBoard = null;
        if (savedLayer == 3) {
          oldBoard = game.heroLayer;
        } else if (savedLayer == 1) {
          oldBoard = game.enemyLayer;
        } else if (savedLayer == 0) {
          oldBoard = game.npcLayer;
        } else if (savedLayer == 4) {
          oldBoard = game.effectLayer;
        }
        // Number of frames the camera needs to travel between the two targets
        int dx = Math.abs(targetBoard.getX(GameScreen.subPhase) - oldBoard.getX(savedTarget));
        int dy = Math.abs(targetBoard.getY(GameScreen.subPhase) - oldBoard.getY(savedTarget));
        // Uses the larger axis distance: dx 96, dy 40 and a default step of 8 give 12 steps, so
        // the command finishes on the 13th call.
        int dist = dx >= dy ? dx : dy;
        stepsLeft = dist / game.camera.defaultStep;
        started = true;
      }
      if (tickWait(stepsLeft)) {
        started = false;
        return true;
      }
      return false;
    }
    if (kind == 2) {
      game.camera.centerOn(arg1 / GameCanvas.tileSize, arg2 / GameCanvas.tileSize, GameCanvas.tileSize);
      return true;
    }
    // Unknown kinds still consume two more arguments and finish at once.
    nextCmdInt();
    nextCmdInt();
    return true;
  }

  /**
   * Runs one command and reports whether it is done. A false result leaves started or waitCounter
   * set, so progress carries into the next call with the same code.
   */
  public boolean runCommand(int cmd) {
    if (lastCmd != cmd) {
      lastCmd = (byte) cmd;
      System.out.println(new StringBuffer().append("发布命令 runCmd：").append(lastCmd).toString());
    }
    boolean done = true;
    cmdPos = 0;
    // Command 0 stops the engine and clears isActive.
    if (cmd == 0) {
      engine.stop();
      isActive = false;
    } else if (cmd == 2) {
      done = runPrompt();
    } else if (cmd == 3) {
      // Command 3 reads type, id, action, state and flag. A flag of 0 refreshes a hero (3) or
      // enemy (1) slot with action and state, while a non-zero flag sets the action and facing of
      // an npc (0) or effect (4).
      int type = nextCmdInt();
      int id = nextCmdInt();
      int action = nextCmdInt();
      int state = nextCmdInt();
      int flag = nextCmdInt();
      if (flag == 0) {
        if (type == 3) {
          LevelData.refreshSlotWithState(game.heroLayer, type, game.heroLayer.indexOf((short) id), (byte) action, (byte) state);
          // Only on stage 2, actions 0x0f and 0x0e set and clear the hero's turning flag, and
          // action 3 sets animating.
          if (GameScreen.stageNumber == 2) {
            if (action == 0x0f) {
              game.heroLayer.turning = true;
            } else if (action == 0x0e) {
              game.heroLayer.turning = false;
            } else if (action == 3) {
              game.heroLayer.animating = true;
            }
          }
        } else if (type == 1) {
          // On stage 2, enemy action 11 sets a status and action 1 writes 4 into slot data 0. On
          // stage 9, 6 is written for every action. The slot is refreshed afterwards in every
          // case.
          if (GameScreen.stageNumber == 2) {
            if (action == 11) {
              game.enemyLayer.setStatus(1, game.enemyLayer.indexOf((short) id), 1);
            } else if (action == 1) {
              LevelData.setSlotData(1, game.enemyLayer.indexOf((short) id), 0, 4);
            }
          } else if (GameScreen.stageNumber == 9) {
            LevelData.setSlotData(1, game.enemyLayer.indexOf((short) id), 0, 6);
          }
          LevelData.refreshSlotWithState(game.enemyLayer, type, game.enemyLayer.indexOf((short) id), (byte) action, (byte) state);
        }
      } else if (type == 0) {
        game.npcLayer.setAction(game.npcLayer.indexOf((short) id), action, 0);
        game.npcLayer.setFlipped(game.npcLayer.indexOf((short) id), state != 0);
      } else if (type == 4) {
        game.effectLayer.setAction(game.effectLayer.indexOf((short) id), action, 0);
        game.effectLayer.setFlipped(game.effectLayer.indexOf((short) id), state != 0);
      }
    } else if (cmd == 4) {
      done = tickWait(nextCmdInt());
    } else if (cmd == 5) {
      // Command 5 reads twelve arguments, with a string in eighth place that is read and
      // discarded, so the spawn values stay aligned.
      int type = nextCmdInt();
      int x = nextCmdInt();
      int y = nextCmdInt();
      int itemType = nextCmdInt();
      int variant = nextCmdInt();
      int extra = nextCmdInt();
      int state = nextCmdInt();
      nextCmdString();
      int param = nextCmdInt();
      int target = nextCmdInt();
      int action = nextCmdInt();
      int value = nextCmdInt();
      if (type == 1) {
        // Enemies count as flipped unless state is 3, while npcs and effects use state != 0. The
        // slot returned for enemies is refreshed twice so its entry and state match.
        int newSlot = game.enemyLayer.spawn(x, y, (short) itemType, (byte) variant, (byte) extra, state != 3, "", (byte) param, (byte) target, (byte) action, (short) value);
        LevelData.refreshSlotEntry(game.enemyLayer, type, newSlot);
        LevelData.refreshSlotWithState(game.enemyLayer, type, newSlot, (byte) action, (byte) state);
      } else if (type == 0) {
        game.npcLayer.spawn(x, y, (short) itemType, (byte) variant, (byte) extra, state != 0, "", (byte) param, (byte) target, (byte) action, (short) value);
      } else if (type == 4) {
        game.effectLayer.spawn(x, y, (short) itemType, (byte) variant, (byte) extra, state != 0, "", (byte) param, (byte) target, (byte) action, (short) value);
      }
    } else if (cmd == 6) {
      // Commands 6 and 7 resolve id to an index in the chosen layer, then remove the object or set
      // its position.
      int type = nextCmdInt();
      int id = nextCmdInt();
      if (type == 1) {
        game.enemyLayer.setRemoved(game.enemyLayer.indexOf((short) id), true);
      } else if (type == 0) {
        game.npcLayer.setRemoved(game.npcLayer.indexOf((short) id), true);
      } else if (type == 4) {
        game.effectLayer.setRemoved(game.effectLayer.indexOf((short) id), true);
      }
    } else if (cmd == 7) {
      int type = nextCmdInt();
      int id = nextCmdInt();
      int x = nextCmdInt();
      int y = nextCmdInt();
      if (type == 3) {
        game.heroLayer.setPosition(game.heroLayer.indexOf((short) id), x, y);
      } else if (type == 1) {
        game.enemyLayer.setPosition(game.enemyLayer.indexOf((short) id), x, y);
      } else if (type == 0) {
        game.npcLayer.setPosition(game.npcLayer.indexOf((short) id), x, y);
      } else if (type == 4) {
        game.effectLayer.setPosition(game.effectLayer.indexOf((short) id), x, y);
      }
    } else if (cmd == 8) {
      done = runMoveStep();
    } else if (cmd == 9) {
      done = runDialog();
    } else if (cmd == 10) {
      // Commands 10 and 11 treat any non-zero argument as true.
      boolean enabled = nextCmdInt() != 0;
      game.gameplay.isDirty = enabled;
    } else if (cmd == 11) {
      boolean won = nextCmdInt() != 0;
      game.gameplay.gameWon = won;
    } else if (cmd == 14) {
      // Command 14 stops the engine unless the action is 6, and stores the action as pending
      // either way.
      int action = nextCmdInt();
      if (action != 6) {
        engine.stop();
      }
      GameScreen.pendingAction = (byte) action;
    } else if (cmd == 15) {
      PlayerUnit.damageMode = nextCmdInt();
    } else if (cmd == 18) {
      // Commands 18, 29, 27 and 24 are polls: they stay pending until the slot attribute or stage
      // equals the argument, or until busy or isFading is cleared.
      done = LevelData.getSlotAttr(3, 0, 0) == nextCmdInt();
    } else if (cmd == 25) {
      GameScreen.scriptValue = nextCmdInt();
    } else if (cmd == 17) {
      int bannerId = nextCmdInt();
      game.gameplay.setBanner(true, bannerId);
    } else if (cmd == 26) {
      // Sub 0 gives items 23 and 34 with zeroed values and opens screen 8. Subs 2 and 3 equip 23
      // as the weapon or 34 as the armour and refresh stats. Subs 8 to 10 switch screen and stop
      // the engine.
      int sub = nextCmdInt();
      if (sub == 0) {
        game.gameplay.player.addItem(23, 1);
        game.gameplay.player.setItemValue(game.gameplay.player.size() - 1, 0, 0);
        game.gameplay.player.setItemValue(game.gameplay.player.size() - 1, 1, 0);
        game.gameplay.player.addItem(34, 1);
        game.gameplay.player.setItemValue(game.gameplay.player.size() - 1, 0, 0);
        game.gameplay.player.setItemValue(game.gameplay.player.size() - 1, 1, 0);
        GameScreen.buyState = 1;
        GameScreen.buyStage = 1;
        game.gameplay.player.configure(5, 4, false);
        game.gameplay.player.selectCategory(1);
        GameScreen.screen = 8;
      } else if (sub == 1) {
        GameScreen.buyState = 3;
      } else if (sub == 2) {
        game.gameplay.weaponId = 23;
        game.gameplay.refreshStats(GameScreen.heroLevel);
        game.gameplay.syncTimer();
        GameScreen.buyState = 1;
        game.gameplay.player.removeSelected(1);
        game.gameplay.player.selectCategory(1);
      } else if (sub == 3) {
        game.gameplay.armorId = 34;
        game.gameplay.refreshStats(GameScreen.heroLevel);
        game.gameplay.syncTimer();
        GameScreen.buyState = 1;
        GameScreen.buyStage = 0;
        game.gameplay.player.removeSelected(1);
        game.gameplay.player.selectCategory(1);
      } else if (sub == 4) {
        GameScreen.screen = 0;
        GameScreen.buyState = 0;
        GameScreen.buyStage = 0;
      } else if (sub == 5) {
        GameScreen.screen = 12;
      } else if (sub == 6) {
        GameScreen.screen = 13;
      } else if (sub == 7) {
        GameScreen.pendingAction = 25;
      } else if (sub == 8) {
        game.gameplay.alert.clear();
        GameScreen.screen = 29;
        engine.stop();
        isActive = false;
      } else if (sub == 9) {
        GameScreen.screen = 30;
        engine.stop();
        isActive = false;
      } else if (sub == 10) {
        GameScreen.screen = 31;
        game.gameplay.setBanner(false, 0);
        engine.stop();
        isActive = false;
      }
    } else if (cmd == 27) {
      done = !GameScreen.busy;
    } else if (cmd == 29) {
      done = game.gameplay.getStage() == nextCmdInt();
    } else if (cmd == 24) {
      done = !GameScreen.isFading;
    }
    // lastCmd is set to -1 once a command is done, so the next command is logged even if its code
    // repeats.
    if (done) {
      lastCmd = -1;
    }
    return done;
  }

  private boolean runDialog() {
    if (!started) {
      // keyPromptOpen is raised before setPromptKey. The command finishes only once keyPromptOpen is cleared
      // elsewhere. The dialog id is read on the first call only.
      started = true;
      game.gameplay.keyPromptOpen = true;
      int dialogId = nextCmdInt();
      game.gameplay.setPromptKey((byte) dialogId);
    }
    if (!game.gameplay.keyPromptOpen) {
      started = false;
      return true;
    }
    return false;
  }

  /**
   * Clears the cursors, lastCmd, isActive and waitCounter, but leaves started and inCommand alone,
   * so a prompt, move or dialog that is part-way through keeps its state.
   */
  public void resetState() {
    readPos = 0;
    lastCmd = 0;
    cmdPos = 0;
    isActive = false;
    waitCounter = 0;
  }
}
