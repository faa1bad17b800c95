package app.core;

import kairo.android.util.RecordReader;
import app.data.Catalog;
import app.data.SlotDef;
import app.entity.Actor;
import app.entity.Card;
import app.menu.Blueprint;
import app.menu.FacilityScreen;
import app.menu.Screen;
import app.model.ActorSprite;
import app.model.Building;
import app.model.Building2;
import app.model.Crop;
import app.model.District;
import app.model.Enemy;
import app.model.GameEvent;
import app.model.Item;
import app.model.LevelCurve;
import app.model.Persona;
import app.model.Planet;
import app.model.Recipe;
import app.model.Request;
import app.model.ScriptAction;
import app.model.TileType;
import app.model.Unit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.IntFunction;
import kairo.android.util.Lang;
import kairo.android.util.StreamIO;
import kairo.android.util.StringUtil;
import java.util.Locale;
import kairo.android.data.Archive;
import kairo.android.ui.Display;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;
import kairo.android.ui.Panel;
import kairo.android.ui.Stats;
import kairo.android.ui.Task;
import kairo.android.ui.TextStyle;

/**
 * The game: one instance that every screen and model reaches through getInstance().
 */
public final class Game
{
  private static Game instance = null;

  //---------------------------------------------------------------------------------
  public static Game getInstance()
  {
    if(instance == null)
    {
      instance = new Game();
    }
    return instance;
  }

  //---------------------------------------------------------------------------------
  // Reads from the selected record: a count, then that many values.
  public static int[] readIntArray()
  {
    int[] res = new int[RecordReader.readInt()];
    for(int i=0; i<res.length; ++i)
    {
      res[i] = RecordReader.readInt();
    }
    return res;
  }

  public static int[][] readIntTable()
  {
    int[][] res = new int[RecordReader.readInt()][];
    for(int i=0; i<res.length; ++i)
    {
      res[i] = readIntArray();
    }
    return res;
  }

  //--- singleton, data tables, state, random numbers, messages and events, scores, save ---
  // Game.load() (once, after getInstance()) reads the settings file and the data tables and sets
  // up a new game; the start then calls update() each frame. Several fields name one table or
  // one state object: they hold the same array or object.

  //---------------------------------------------------------------------------------
  /** The system property that names the folder of the save and settings files. */
  public static final String SAVE_DIR_PROPERTY = "game.save.dir";
  public static final String SAVE_FILE = "save.dat";
  public static final String CONFIG_FILE = "config.dat";
  /** Frames in a game week (Request warns 750 frames, 3 weeks, before a timeout). */
  public static final int WEEK_FRAMES = 250;
  /** Event ids run from 0 to EVENTS - 1 (data/events.txt has one record each). */
  public static final int EVENTS = 64;
  /** Message ids run from 0 to MESSAGES - 1 (data/texts.txt [messages] gives the used ones). */
  public static final int MESSAGES = 64;
  /** Speaker code of an event that nobody in particular says (the company's name is shown). */
  public static final int NARRATOR = -2;

  //---------------------------------------------------------------------------------
  // Data tables. Aliases hold the same array.
  public Item[] items;
  public Item[] goods;
  public Item[] itemTypes;
  public Item[] itemCatalog;
  public Item[] rewardItems;
  /** The items as research products (getTargetKind/getTargetId): the same array. */
  public Item[] researches;
  public Card[] cards;
  public Card[] units;
  public Card[] members;
  public Card[] ships;
  public Planet[] planets;
  public District[] districts;
  public District[] buildings;
  public District[] patrols;
  public District[] routes;
  public Building[] buildingTypes;
  public Building[] facilities;
  public Building2[] facilityTypes;
  public Building2[] entries;
  public Crop[] crops;
  public ActorSprite[] creatures;
  public ActorSprite[] actors;
  public ActorSprite[] species;
  public ActorSprite[] actorSprites;
  public ActorSprite[] speakers;
  public SlotDef[] skills;
  public SlotDef[] slotDefs;
  public Enemy[] enemies;
  public Request[] requests;
  public Request[] targets;
  public Unit[] visitors;
  public ScriptAction[] actions;
  public GameEvent[] events;
  public Recipe[] recipes;
  public Persona[] characters;
  public TileType[] tileTypes;
  public LevelCurve levels;
  // Text tables (data/texts.txt).
  public String[] messageTemplates;
  public int[] messageIcons;
  public int[] scriptKinds;
  public int[] scriptPages;
  public String[] scriptTexts;
  public String[] groupNames;
  public String[] helpTexts;
  public String[] helpPages;
  public String[] upgradeHelp;
  public int[][] spriteData;
  /** The text each event puts in the message log (empty: none). */
  private String[] eventTexts;

  //---------------------------------------------------------------------------------
  // State. Aliases hold the same object.
  public final Player player = new Player();
  public final Player company = player;
  public final Player account = player;
  public final Player colony = player;
  public final Player planet = player;
  public final Player playerData = player;
  public final Player ship = player;
  public final Player stats = player;
  public final Player mainPlayer = player;
  public final Player[] players = { player };
  public final Troops stockpile = new Troops();
  public final Troops troops = stockpile;
  public final Troops staff = stockpile;
  public final Town map = new Town();
  public final Town town = map;
  public final Town world = map;
  public final Town builder = map;
  public final Town stage = map;
  public final Town resultView = map;
  /** The creature sheet; its animation slots[2] is the creatures' walk (the planet list). */
  public Task economy;
  /** The map grid (Town.tiles). */
  public Actor[][] tiles;
  public final View view = new View();
  public final View camera = view;
  public final MessageLog messageLog = new MessageLog();
  public final BattleCatalog catalog = new BattleCatalog();
  public final BattleCatalog battleState = catalog;
  public final Expedition expedition = new Expedition();
  public final Flow flow = new Flow();
  public final Settings config = new Settings();
  public final Settings save = config;
  public final Settings highScores = config;
  public final Settings layout = config;
  /** Dialogs (FacilityScreen) queued for the start to show, oldest first. */
  public final Vector dialogs = new Vector();
  /** Party bonuses of the last battle: int[] each. */
  public final Vector battleRewards = new Vector();
  /** The map markers (Meter). */
  public final Vector meters = new Vector();
  /** The menu that level 45 closes with itself and closeMenu() closes; the start sets it. */
  public FacilityScreen subMenu;
  /** The title's save menu (level 53), new for each game; "to title" opens it (command 44). */
  public FacilityScreen selection;
  public static final Random rng = new Random();
  private boolean loaded;
  private int frame;

  //---------------------------------------------------------------------------------
  /** Once: reads the settings file and the data, and sets up a new game. */
  public void load()
  {
    if(loaded) return;
    loaded = true;
    economy = unitSprites;
    loadConfig();
    newGame();
  }

  /** Reads every table from its data file again and starts the state over. */
  public void newGame()
  {
    loadTables();
    player.reset(Catalog.buildingIds.length);
    catalog.builtFlags = new int[Catalog.buildingIds.length];
    catalog.bonusExp = 0;
    catalog.extraExp = 0;
    catalog.dropCount = 0;
    catalog.lockCount = 0;
    catalog.pending = false;
    catalog.leaderIndex = player.homePlanet;
    map.reset();
    map.applyStage(player.stage, false);
    stockpile.recount();
    view.moveTo(player.position.x, player.position.y);
    messageLog.removeAllElements();
    dialogs.removeAllElements();
    battleRewards.removeAllElements();
    frame = 0;
    selection = new FacilityScreen(53, 1);
  }

  private void loadTables()
  {
    items = table("items", Item[]::new, Item::create);
    goods = itemTypes = itemCatalog = rewardItems = items;
    researches = items;
    cards = table("cards", Card[]::new, Card::create);
    units = members = ships = cards;
    planets = table("planets", Planet[]::new, Planet::create);
    districts = table("districts", District[]::new, District::create);
    buildings = patrols = routes = districts;
    buildingTypes = table("buildingTypes", Building[]::new, Building::create);
    facilities = buildingTypes;
    facilityTypes = table("buildings", Building2[]::new, Building2::create);
    entries = facilityTypes;
    crops = table("crops", Crop[]::new, Crop::create);
    creatures = table("creatures", ActorSprite[]::new, ActorSprite::create);
    actors = species = creatures;
    actorSprites = table("actorSprites", ActorSprite[]::new, ActorSprite::create);
    speakers = actorSprites;
    skills = table("skills", SlotDef[]::new, SlotDef::create);
    slotDefs = skills;
    enemies = table("enemies", Enemy[]::new, Enemy::create);
    requests = table("requests", Request[]::new, Request::create);
    targets = requests;
    visitors = table("visitors", Unit[]::new, Unit::create);
    actions = table("actions", ScriptAction[]::new, ScriptAction::create);
    events = table("events", GameEvent[]::new, GameEvent::create);
    recipes = table("recipes", Recipe[]::new, Recipe::create);
    characters = table("characters", Persona[]::new, Persona::create);
    tileTypes = table("tileTypes", TileType[]::new, TileType::create);
    levels = LevelCurve.create("levels/0", 0);
    loadTexts();
  }

  /** Reads data/<file>.txt: [size], then records [0], [1], ... made by create. */
  private static <T> T[] table(String file, IntFunction<T[]> array, BiFunction<String, Integer, T> create)
  {
    RecordReader.load(file + "/size");
    T[] res = array.apply(RecordReader.readInt());
    for(int i=0; i<res.length; ++i)
    {
      res[i] = create.apply(file + "/" + i, i);
    }
    return res;
  }

  /**
   * data/texts.txt: [messages] rows of {id, icon, template}; [events] rows of {id, text};
   * [scripts] rows of {kind, page, text};
   * [groupNames], [help], [upgradeHelp] a count and the strings; [spriteData] an int table.
   * In a text, \n stands for a line break and \t for a page break.
   */
  private void loadTexts()
  {
    messageTemplates = new String[MESSAGES];
    messageIcons = new int[MESSAGES];
    Arrays.fill(messageTemplates, "<0>");
    RecordReader.load("texts/messages");
    for(int n = RecordReader.readInt(); n > 0; --n)
    {
      int id = RecordReader.readInt();
      messageIcons[id] = RecordReader.readInt();
      messageTemplates[id] = readText();
    }
    eventTexts = new String[EVENTS];
    Arrays.fill(eventTexts, "");
    RecordReader.load("texts/events");
    for(int n = RecordReader.readInt(); n > 0; --n)
    {
      int id = RecordReader.readInt();
      eventTexts[id] = readText();
    }
    RecordReader.load("texts/scripts");
    int n = RecordReader.readInt();
    scriptKinds = new int[n];
    scriptPages = new int[n];
    scriptTexts = new String[n];
    for(int i=0; i<n; ++i)
    {
      scriptKinds[i] = RecordReader.readInt();
      scriptPages[i] = RecordReader.readInt();
      scriptTexts[i] = readText();
    }
    groupNames = readTexts("texts/groupNames");
    helpTexts = helpPages = readTexts("texts/help");
    upgradeHelp = readTexts("texts/upgradeHelp");
    RecordReader.load("texts/spriteData");
    spriteData = readIntTable();
  }

  private static String[] readTexts(String record)
  {
    RecordReader.load(record);
    String[] res = new String[RecordReader.readInt()];
    for(int i=0; i<res.length; ++i)
    {
      res[i] = readText();
    }
    return res;
  }

  private static String readText()
  {
    return RecordReader.readString().replace("\\n", "\n").replace("\\t", "\t");
  }

  //---------------------------------------------------------------------------------
  /**
   * One frame of game time: a week passes every WEEK_FRAMES frames and each facility's upkeep
   * is paid for it (ledger category 4), the unit count follows the houses, the message log takes
   * its answer, the requests start, count down and progress (their reward dialogs go to
   * dialogs), and the labs' research counts down to its result.
   */
  public void update()
  {
    if(++frame % WEEK_FRAMES == 0)
    {
      player.advanceWeek();
      for(int i=0; i<map.actors.size(); ++i)
      {
        player.addResource(4, -((Actor)map.actors.elementAt(i)).getUpkeep());
      }
    }
    stockpile.recount();
    messageLog.update();
    for(int i=0; i<requests.length; ++i)
    {
      requests[i].update();
      requests[i].advanceTimer();
      requests[i].process();
    }
    for(int i=0; i<map.actors.size(); ++i)
    {
      Actor lab = (Actor)map.actors.elementAt(i);
      if(lab.researchId != Integer.MIN_VALUE && --lab.remainingTime <= 0)
      {
        dialogs.addElement(FacilityScreen.fromActorAction(lab, lab.researchId, lab.itemId));
        lab.researchId = Integer.MIN_VALUE;
      }
    }
  }

  //---------------------------------------------------------------------------------
  // Random numbers.
  /** A value from 0 to n - 1. */
  public static int random(int n)
  {
    return rng.nextInt(n);
  }

  public static int randomInt(int n) { return random(n); }
  public static int roll(int n) { return random(n); }
  public static int randomBelow(int n) { return random(n); }

  /** A value from min to max, both included. */
  public static int random(int min, int max)
  {
    return min + rng.nextInt(max - min + 1);
  }

  public static int randomRange(int min, int max) { return random(min, max); }
  public static int randomBetween(int min, int max) { return random(min, max); }

  /** The values 0 to max in random order: each entry is a different choice. */
  public static int[] randomValues(int max)
  {
    int[] res = new int[max + 1];
    for(int i=0; i<res.length; ++i)
    {
      int j = rng.nextInt(i + 1);
      res[i] = res[j];
      res[j] = i;
    }
    return res;
  }

  public static int[] rollChoices(int max) { return randomValues(max); }

  //---------------------------------------------------------------------------------
  // Messages: a message id picks a template from messageTemplates; the dialog opens over the menu
  // screens open now (the screen that asks stops running until it closes), or with none open
  // goes to dialogs, which the map shows.
  public static void showMessage(int id, String text)
  {
    show(FacilityScreen.fromText(id, text));
  }

  private static void show(FacilityScreen dialog)
  {
    if(Blueprint.getInstance().size() > 0) Blueprint.getInstance().open(dialog);
    else getInstance().dialogs.addElement(dialog);
  }

  public static void showMessage(int id) { showMessage(id, ""); }
  public static void showNotice(int id) { showMessage(id, ""); }

  /** The template said by the speaker (FacilityScreen.fromEntry's codes), text filling <0>. */
  public static void showPrompt(int id, int speaker, String text)
  {
    show(FacilityScreen.fromEntry(speaker, getInstance().messageTemplates[id], text, ""));
  }

  /** Shows effect kind over the map point (x, y) for frames frames (the world draws it). */
  public void addEffect(int kind, int x, int y, int frames)
  {
    map.addEffect(kind, x, y, frames);
  }

  /** Adds a line to the message log. */
  public void addMessage(String text)
  {
    messageLog.addElement(text);
  }

  //---------------------------------------------------------------------------------
  // Events: raising event id marks it happened (events[id].state 0, what Request's conditions
  // test) and puts its text, with <0> filled, in the message log under the speaker's name.
  public static void postEvent(int id, int speaker, String text)
  {
    Game game = getInstance();
    game.events[id].state = 0;
    if(game.eventTexts[id].length() == 0) return;
    game.addMessage(speakerName(speaker));
    String[] lines = StringUtil.split(StringUtil.format(game.eventTexts[id], text), "\n");
    for(int i=0; i<lines.length; ++i)
    {
      game.addMessage(lines[i]);
    }
    game.messageLog.open();
  }

  public static void setEvent(int id) { postEvent(id, NARRATOR, ""); }
  public static void setFlag(int id) { postEvent(id, NARRATOR, ""); }
  public static void queueEvent(int id, String text) { postEvent(id, NARRATOR, text); }
  public static void showEvent(int id, String text) { postEvent(id, NARRATOR, text); }

  /**
   * The once-only gate of the tutorials: an event that has not happened yet is raised now, and
   * the answer is true when it showed something (the caller then pauses its screen).
   */
  public static boolean checkFlag(int id)
  {
    Game game = getInstance();
    if(game.events[id].state == 0) return false;
    postEvent(id, NARRATOR, "");
    return game.eventTexts[id].length() > 0;
  }

  public static boolean isEventPending(int id) { return checkFlag(id); }
  public static boolean isKeyHeld(int id) { return checkFlag(id); }

  /** The name FacilityScreen.fromEntry shows for a speaker code. */
  private static String speakerName(int speaker)
  {
    if(speaker == -1) return playerName();
    if(speaker >= 0) return getInstance().characters[speaker].name;
    return companyName();
  }

  //---------------------------------------------------------------------------------
  // Best scores, kept in the settings file.
  public long bestClearPoints()
  {
    return config.clearPoints;
  }

  public long getBestScore() { return bestClearPoints(); }

  public long bestMoney()
  {
    return config.money;
  }

  /** A new best clear score; the money the game ended with counts for the money table too. */
  public void setBestScore(long score)
  {
    config.clearPoints = score;
    config.labels[0] = player.owner;
    if(player.getMoney() > config.money)
    {
      config.money = player.getMoney();
      config.labels[1] = player.owner;
    }
    saveConfig();
  }

  public void loadClearScores() { loadConfig(); }
  public void loadMoneyScores() { loadConfig(); }

  /** The game was cleared: one more clear, and the fast speed is open from now on. */
  public void updateProgress()
  {
    ++config.flags[Settings.CLEARS];
    config.flags[Settings.SPEED_LOCK] = 0;
    saveConfig();
  }

  //---------------------------------------------------------------------------------
  // Utilities.
  public static String translate(String text)
  {
    return Lang.translate(text);
  }

  public static boolean isValidIndex(Object[] array, int index)
  {
    return array != null && index >= 0 && index < array.length;
  }

  public static boolean inRange(int[] array, int index)
  {
    return array != null && index >= 0 && index < array.length;
  }

  public static boolean canChange(int[] array, int index) { return inRange(array, index); }

  /** Centres the view on the map point (x, y) in pixels. */
  public static void moveTo(int x, int y)
  {
    getInstance().view.moveTo(x * 4096, y * 4096);
  }

  /** The planet whose tile is nearest to the map pixel position (x, y). */
  public Planet planetAt(int x, int y)
  {
    Planet res = planets[0];
    long best = Long.MAX_VALUE;
    for(int i=0; i<planets.length; ++i)
    {
      long dx = tiles[planets[i].row][planets[i].column].x - x;
      long dy = tiles[planets[i].row][planets[i].column].y - y;
      if(dx * dx + dy * dy < best)
      {
        best = dx * dx + dy * dy;
        res = planets[i];
      }
    }
    return res;
  }

  /** The items of a category that are in stock. */
  public static Vector listStock(int category)
  {
    Vector res = new Vector();
    Item[] items = getInstance().items;
    for(int i=0; i<items.length; ++i)
    {
      if(items[i].category == category && items[i].getCount() > 0) res.addElement(items[i]);
    }
    return res;
  }

  public static String companyName()
  {
    return getInstance().player.name;
  }

  public static String playerName()
  {
    return getInstance().player.owner;
  }

  /**
   * Closes the menu: every menu screen on the stack (subMenu and the screen that calls it among
   * them); a scene opened over them (a sortie's expedition) stays. False: the caller has closed.
   */
  public static boolean closeMenu()
  {
    Blueprint screens = Blueprint.getInstance();
    for(int i=screens.size() - 1; i>=0; --i)
    {
      if(screens.get(i) instanceof Screen) screens.close(screens.get(i));
    }
    return false;
  }

  //---------------------------------------------------------------------------------
  // Save and load. The files lie in the folder the system property game.save.dir names (default:
  // the working directory): save.dat holds the game, config.dat the settings and best scores.
  public static File saveFile(String name)
  {
    return new File(System.getProperty(SAVE_DIR_PROPERTY, "."), name);
  }

  public boolean hasSave()
  {
    return saveFile(SAVE_FILE).isFile();
  }

  public void deleteSave()
  {
    saveFile(SAVE_FILE).delete();
  }

  /** Writes the game: the player, the town, and the state of the tables. */
  public void save(boolean quiet)
  {
    try(OutputStream out = new BufferedOutputStream(new FileOutputStream(saveFile(SAVE_FILE))))
    {
      player.save(out);
      map.save(out);
      writeInts(out, new int[] { frame, catalog.lockCount, catalog.leaderIndex, catalog.dropCount });
      writeLong(out, catalog.bonusExp);
      writeLong(out, catalog.extraExp);
      saveTable(out, items, Item::save);
      saveTable(out, cards, Card::save);
      saveTable(out, planets, Planet::save);
      saveTable(out, districts, District::save);
      saveTable(out, facilityTypes, Building2::save);
      saveTable(out, creatures, ActorSprite::save);
      saveTable(out, skills, SlotDef::save);
      saveTable(out, requests, Request::save);
      saveTable(out, events, GameEvent::save);
      saveTable(out, recipes, Recipe::save);
    }catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public void saveState() { save(false); }

  /** Continue: a new game with the save file read over it; false when there is none. */
  public boolean loadState()
  {
    if(!hasSave()) return false;
    newGame();
    try(InputStream in = new BufferedInputStream(new FileInputStream(saveFile(SAVE_FILE))))
    {
      player.load(in);
      map.load(in);
      int[] v = new int[4];
      readInts(in, v);
      frame = v[0];
      catalog.lockCount = v[1];
      catalog.leaderIndex = v[2];
      catalog.dropCount = v[3];
      catalog.bonusExp = readLong(in);
      catalog.extraExp = readLong(in);
      loadTable(in, items, Item::load);
      loadTable(in, cards, Card::load);
      loadTable(in, planets, Planet::load);
      loadTable(in, districts, District::load);
      loadTable(in, facilityTypes, Building2::load);
      loadTable(in, creatures, ActorSprite::load);
      loadTable(in, skills, SlotDef::load);
      loadTable(in, requests, Request::load);
      loadTable(in, events, GameEvent::load);
      loadTable(in, recipes, Recipe::load);
    }catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
    stockpile.recount();
    view.moveTo(player.position.x, player.position.y);
    return true;
  }

  public void saveConfig()
  {
    try(OutputStream out = new BufferedOutputStream(new FileOutputStream(saveFile(CONFIG_FILE))))
    {
      config.save(out);
    }catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  /** Reads the settings file, if there is one. */
  public void loadConfig()
  {
    if(!saveFile(CONFIG_FILE).isFile()) return;
    try(InputStream in = new BufferedInputStream(new FileInputStream(saveFile(CONFIG_FILE))))
    {
      config.load(in);
    }catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private static <T> void saveTable(OutputStream out, T[] table, BiConsumer<T, OutputStream> save)
  {
    for(int i=0; i<table.length; ++i) save.accept(table[i], out);
  }

  private static <T> void loadTable(InputStream in, T[] table, BiConsumer<T, InputStream> load)
  {
    for(int i=0; i<table.length; ++i) load.accept(table[i], in);
  }

  //---------------------------------------------------------------------------------
  // Save-stream helpers over StreamIO.
  public static void writeLong(OutputStream out, long value)
  {
    StreamIO.writeInt(out, (int)(value >> 32));
    StreamIO.writeInt(out, (int)value);
  }

  public static long readLong(InputStream in)
  {
    long high = StreamIO.readInt(in);
    return (high << 32) | (StreamIO.readInt(in) & 0xFFFFFFFFL);
  }

  public static void writeInts(OutputStream out, int[] values)
  {
    for(int i=0; i<values.length; ++i) StreamIO.writeInt(out, values[i]);
  }

  public static void readInts(InputStream in, int[] values)
  {
    for(int i=0; i<values.length; ++i) values[i] = StreamIO.readInt(in);
  }

  public static void writeString(OutputStream out, String text)
  {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    StreamIO.writeInt(out, bytes.length);
    for(int i=0; i<bytes.length; ++i) StreamIO.writeByte(out, bytes[i]);
  }

  public static String readString(InputStream in)
  {
    byte[] bytes = new byte[StreamIO.readInt(in)];
    for(int i=0; i<bytes.length; ++i) bytes[i] = StreamIO.readByte(in);
    return new String(bytes, StandardCharsets.UTF_8);
  }

  //--- drawing, sheets, input, sound, number formats ---
  // Art is placeholder: windows, panels, cursors and gauges are plain rectangles and lines,
  // sprite-font numbers are text in 10-pixel cells, and the sheets are the engine stand-in's
  // blank Tasks. Each concept has one implementation; the other spellings the menus call are
  // one-line delegations to it. The helpers leave the colour at Graphics.COLOR_TEXT.

  //---------------------------------------------------------------------------------
  // Sprite sheets. Names that reach the same sheet (the frame numbers the menus draw tell them
  // apart) point at one Task, so an animation reset through one name shows
  // through the other (audio.clips[77] is the landing effect effectSprites draws).

  /** The UI/icon sheet: corner icon 47, "new" marker 58, blink marker 8, arrow 4, gauges, ... */
  public final Task icons = loadSheet("icon", 0);
  public final Task uiSprites = icons;
  public final Task iconSheet = icons;
  public final Task iconSprite = icons;
  public final Task sprites = icons;
  public final Task imageSheet = icons;
  public final Task iconSprites = icons;
  public final Task marks = icons;
  public final Task parts = icons;

  /** The effect/field sheet: the title strip (frame 1), the landing effect (75, 77), ... */
  public final Task effectSprites = loadSheet("effect", 1);
  public final Task groundSprites = effectSprites;
  public final Task header = effectSprites;
  public final Task headerSprite = effectSprites;
  public final Task headerIcon = effectSprites;
  public final Task frameImage = effectSprites;
  public final Task miscSprites = effectSprites;
  public final Task ui = effectSprites;
  public final Task audio = effectSprites;
  public final Task sounds = effectSprites;
  public final Task animSprites = effectSprites;

  /** Faces and portraits, with the frame-6 backdrop behind them. */
  public final Task faces = loadSheet("face", 2);
  public final Task portraits = faces;
  public final Task backgrounds = faces;
  public final Task personSprites = faces;

  /** Characters (the building animation 53 of the build screens). */
  public final Task charaSprites = loadSheet("chara", 3);
  public final Task buildSprites = charaSprites;
  public final Task characterSprite = charaSprites;

  /** Vehicles (animation 39 of the ship screens). */
  public final Task vehicleSprites = loadSheet("vehicle", 4);
  public final Task sharedAnimations = vehicleSprites;

  /**
   * Research pictures: animation 31 is the lab at work on the reward screen; the first part of its
   * last frame is on page -99, the frame data's mark of the moment the product drops out.
   */
  public final Task researchSprites = markDrop(loadSheet("research", 5));
  public final Task resources = researchSprites;

  /** Map tiles. */
  public final Task tileSprites = loadSheet("tile", 6);

  /** Units (animation 11). */
  public final Task unitSprites = loadSheet("unit", 7);
  public final Task effectSprite = unitSprites;

  /** Building pictures, by building type. */
  public final Task buildingSprites = loadSheet("building", 8);

  /** The banner art of the text ticker and its palette (colors). */
  public final Task palette = loadSheet("palette", 9);

  /** The recipe icons, one 16x16 page each, indexed like game.recipes. */
  public final Panel[] iconImages = blankIcons(RECIPE_ICONS);

  /** Draws one layer of an atlas tiled across the screen (the parallax backgrounds). */
  public final Renderer renderer = new Renderer();
  public final Renderer sheetRenderer = renderer;
  public final Renderer animator = renderer;

  /** The fade that opens an expedition. */
  public final Transition transition = new Transition();

  /** Placeholder icon pages: more than the recipe table holds. */
  private static final int RECIPE_ICONS = 32;

  private static Task loadSheet(String name, int entry)
  {
    Task sheet = new Task(name + "_img.inf", name + "_seb.inf");
    sheet.load(Archive.open(0, entry));
    return sheet;
  }

  private static Task markDrop(Task sheet)
  {
    Stats lab = sheet.animations[31];
    lab.get(lab.count() - 1, 0)[1] = -99;
    return sheet;
  }

  private static Panel[] blankIcons(int count)
  {
    Panel[] res = new Panel[count];
    for(int i=0; i<count; ++i)
    {
      res[i] = new Panel(ICON_SIZE, ICON_SIZE);
    }
    return res;
  }

  /**
   * Tiles one layer of an image atlas: frame 0 of the layer's animation is drawn every width
   * pixels, starting from x, to the left and right across the screen. The callers scroll a
   * layer by moving x and clip the strip it shows.
   */
  public static final class Renderer
  {
    public void draw(Graphics g, Task atlas, int layer, int x, int y, int width)
    {
      if(width <= 0)
      {
        atlas.draw(g, x, y, layer, 0);
        return;
      }
      int left = x % width;
      if(left > 0)
      {
        left -= width;
      }
      for(int tx=left; tx<Display.getWidth(); tx+=width)
      {
        atlas.draw(g, tx, y, layer, 0);
      }
    }

    public void drawSprite(Graphics g, Task atlas, int layer, int x, int y, int width)
    {
      draw(g, atlas, layer, x, y, width);
    }

    public void drawSlice(Graphics g, Task atlas, int layer, int x, int y, int width)
    {
      draw(g, atlas, layer, x, y, width);
    }

    public void drawLayer(Graphics g, Task atlas, int layer, int x, int y, int width)
    {
      draw(g, atlas, layer, x, y, width);
    }
  }

  /**
   * A veil of black over the whole screen that begin(speed) puts up and that fades out by
   * speed * 16 of 255 each frame it is drawn. The frame loop draws it over the screens.
   */
  public static final class Transition
  {
    private int veil;
    private int step;

    public void begin(int speed)
    {
      veil = 255;
      step = speed * 16;
    }

    public void draw(Graphics g)
    {
      if(veil <= 0)
      {
        return;
      }
      g.setColor(0);
      g.setBlend(1, veil, 255 - veil);
      g.fillRect(-g.getOriginX(), -g.getOriginY(), Display.getWidth(), Display.getHeight());
      g.setBlend(0, 255, 0);
      g.setColor(Graphics.COLOR_TEXT);
      veil -= step;
    }
  }

  //---------------------------------------------------------------------------------
  // Windows and panels. A window is centred across the 240-pixel layout and sets the origin to
  // its top-left corner, so what is drawn in it until the next window (or until the origin is
  // set back) is relative to the window.

  private static final int WINDOW_MARGIN = 4;
  private static final int TITLE_HEIGHT = 24;
  private static final int WINDOW_EDGE = 0x284878;
  private static final int WINDOW_BODY = 0xD8E8F8;
  private static final int MESSAGE_BODY = 0xFFFFFF;
  private static final int PANEL_EDGE = 0x6C8CB8;
  private static final int PANEL_BODY = 0xF4F8FF;
  private static final int TITLE_TEXT = 0xFFFFFF;

  /**
   * A window of w x h with a title bar. place -1 puts it at the top of the layout, 0 in the
   * middle, 1 at the bottom; style 0 is a menu window, 1 a message window (a white body); pages
   * adds page arrows to the title bar.
   */
  public static void drawWindow(Graphics g, int place, String title, int w, int h, int style, boolean pages)
  {
    int top = place < 0 ? WINDOW_MARGIN : place == 0 ? (Display.LAYOUT - h) / 2 : Display.LAYOUT - h - WINDOW_MARGIN;
    g.setOrigin(Display.getMargin() + (Display.LAYOUT - w) / 2, (Display.getHeight() - Display.LAYOUT) / 2 + top);
    g.setColor(WINDOW_EDGE);
    g.fillRect(0, 0, w, h);
    g.setColor(style == 0 ? WINDOW_BODY : MESSAGE_BODY);
    g.fillRect(2, TITLE_HEIGHT, w - 4, h - TITLE_HEIGHT - 2);
    g.setColor(TITLE_TEXT);
    g.drawString(title, w / 2, 5, 2);
    if(pages)
    {
      drawSideArrows(g, 20, 6, w - 40, false);
    }
    g.setColor(Graphics.COLOR_TEXT);
  }

  public static void drawTitledFrame(Graphics g, int place, String title, int w, int h, int style, boolean pages)
  {
    drawWindow(g, place, title, w, h, style, pages);
  }

  public static void drawBox(Graphics g, int place, String title, int w, int h, int style, boolean pages)
  {
    drawWindow(g, place, title, w, h, style, pages);
  }

  public static void drawFrame(Graphics g, int place, String title, int w, int h, int style, boolean pages)
  {
    drawWindow(g, place, title, w, h, style, pages);
  }

  /** A framed panel inside a window. */
  public static void drawPanel(Graphics g, int x, int y, int w, int h)
  {
    g.setColor(PANEL_EDGE);
    g.fillRect(x, y, w, h);
    g.setColor(PANEL_BODY);
    g.fillRect(x + 1, y + 1, w - 2, h - 2);
    g.setColor(Graphics.COLOR_TEXT);
  }

  public static void drawFrame(Graphics g, int x, int y, int w, int h)
  {
    drawPanel(g, x, y, w, h);
  }

  public static void drawBox(Graphics g, int x, int y, int w, int h)
  {
    drawPanel(g, x, y, w, h);
  }

  public static void drawPanelFrame(Graphics g, int x, int y, int w, int h)
  {
    drawPanel(g, x, y, w, h);
  }

  /**
   * Banner art from srcX, srcW wide, stretched over w pixels at x, y (the text ticker, 24 pixels
   * high). The placeholder banner is its palette colour, whatever part of it is drawn.
   */
  public static void drawStrip(Graphics g, int x, int y, int w, int color, int srcX, int srcW)
  {
    g.setColor(color);
    g.fillRect(x, y, w, STRIP_HEIGHT);
    g.setColor(Graphics.COLOR_TEXT);
  }

  private static final int STRIP_HEIGHT = 24;

  //---------------------------------------------------------------------------------
  // Cursors and row marks

  /** The cursor frame around the selected row or button; nothing when selected is false. */
  public static void drawCursor(Graphics g, boolean selected, int x, int y, int w, int h, int weight)
  {
    if(!selected)
    {
      return;
    }
    g.setColor(Graphics.COLOR_CURSOR);
    // weight 2 is a one-pixel line, 3 a two-pixel one growing outwards
    for(int i=0; i<weight - 1; ++i)
    {
      g.drawRect(x - i, y - i, w - 1 + i * 2, h - 1 + i * 2);
    }
    g.setColor(Graphics.COLOR_TEXT);
  }

  /** The cursor around a rectangle {x, y, w, h}, such as g.lastRect after a button. */
  public static void drawCursor(Graphics g, boolean selected, int[] rect, int weight)
  {
    drawCursor(g, selected, rect[0], rect[1], rect[2], rect[3], weight);
  }

  public static void drawSelection(Graphics g, boolean selected, int x, int y, int w, int h, int weight)
  {
    drawCursor(g, selected, x, y, w, h, weight);
  }

  public static void drawSelection(Graphics g, boolean selected, int[] rect, int weight)
  {
    drawCursor(g, selected, rect, weight);
  }

  public static void drawSelectionBox(Graphics g, boolean selected, int x, int y, int w, int h, int weight)
  {
    drawCursor(g, selected, x, y, w, h, weight);
  }

  public static void drawSelectionRect(Graphics g, boolean selected, int x, int y, int w, int h, int weight)
  {
    drawCursor(g, selected, x, y, w, h, weight);
  }

  public static void drawCursorRect(Graphics g, boolean selected, int x, int y, int w, int h, int weight)
  {
    drawCursor(g, selected, x, y, w, h, weight);
  }

  public static void drawFrameHighlight(Graphics g, boolean selected, int x, int y, int w, int h, int weight)
  {
    drawCursor(g, selected, x, y, w, h, weight);
  }

  public static void drawButtonCursor(Graphics g, boolean selected, int[] rect, int weight)
  {
    drawCursor(g, selected, rect, weight);
  }

  public static void drawButtonFrame(Graphics g, boolean selected, int[] rect, int weight)
  {
    drawCursor(g, selected, rect, weight);
  }

  public static void drawCaptionButton(Graphics g, boolean selected, int[] rect, int weight)
  {
    drawCursor(g, selected, rect, weight);
  }

  /** Marks a row that holds the current choice (drawn under the row's text). */
  public static void drawHighlight(Graphics g, int x, int y, int w, int h)
  {
    g.setColor(HIGHLIGHT);
    g.fillRect(x, y, w, h);
    g.setColor(Graphics.COLOR_TEXT);
  }

  /** Darkens a row that cannot be chosen. */
  public static void drawShade(Graphics g, int x, int y, int w, int h)
  {
    g.setColor(0);
    g.setBlend(1, 96, 159);
    g.fillRect(x, y, w, h);
    g.setBlend(0, 255, 0);
    g.setColor(Graphics.COLOR_TEXT);
  }

  /** Marks the cell that the entry being placed holds. */
  public static void drawSelectedMark(Graphics g, int x, int y, int w, int h)
  {
    g.setColor(Graphics.COLOR_HIGHLIGHT);
    g.drawRect(x, y, w - 1, h - 1);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
    g.setColor(Graphics.COLOR_TEXT);
  }

  /** Frames a cell that another entry holds, with lines weight pixels thick. */
  public static void drawSelectionFrame(Graphics g, int x, int y, int w, int h, int weight)
  {
    g.setColor(Graphics.COLOR_DIM);
    for(int i=0; i<weight; ++i)
    {
      g.drawRect(x + i, y + i, w - 1 - i * 2, h - 1 - i * 2);
    }
    g.setColor(Graphics.COLOR_TEXT);
  }

  private static final int HIGHLIGHT = 0xFFF0A0;

  //---------------------------------------------------------------------------------
  // Sprite-font numbers: each character in a cell of DIGIT_WIDTH pixels (digitCount * 10 is
  // what the menus use to place a sign or a unit beside a number). The font picks the colour:
  // 77 a change for the better, 78 one for the worse, any other the plain text colour.

  private static final int DIGIT_WIDTH = 10;
  private static final int BETTER_FONT = 77;
  private static final int WORSE_FONT = 78;
  private static final int WORSE_COLOR = 0xD00000;
  private static final TextStyle DIGITS = TextStyle.parse("10");
  private static int numberFont;
  private static int numberY;

  /**
   * Draws text in the sprite font at x, y by anchor (2 centre, 4 right, else left), spacing
   * extra pixels between the cells. Returns the left edge.
   */
  public static int drawNumberText(Graphics g, String text, int font, int x, int y, int anchor, byte spacing)
  {
    int cell = DIGIT_WIDTH + spacing;
    int width = text.length() * cell;
    int left = (anchor & 2) != 0 ? x - width / 2 : (anchor & 4) != 0 ? x - width : x;
    g.setColor(font == BETTER_FONT ? Graphics.COLOR_VALUE : font == WORSE_FONT ? WORSE_COLOR : Graphics.COLOR_TEXT);
    for(int i=0; i<text.length(); ++i)
    {
      g.drawString(DIGITS, text.substring(i, i + 1), left + i * cell + cell / 2, y, 2);
    }
    g.setColor(Graphics.COLOR_TEXT);
    return left;
  }

  public static int drawNumber(Graphics g, String text, int font, int x, int y, int anchor, byte spacing)
  {
    return drawNumberText(g, text, font, x, y, anchor, spacing);
  }

  public static int drawDigits(Graphics g, String text, int font, int x, int y, int anchor, byte spacing)
  {
    return drawNumberText(g, text, font, x, y, anchor, spacing);
  }

  public static int drawSpriteText(Graphics g, String text, int font, int x, int y, int anchor, byte spacing)
  {
    return drawNumberText(g, text, font, x, y, anchor, spacing);
  }

  public static int drawLabel(Graphics g, String text, int font, int x, int y, int anchor, byte spacing)
  {
    return drawNumberText(g, text, font, x, y, anchor, spacing);
  }

  /**
   * Draws the digits of value (its sign is a sprite of its own that the menus place beside the
   * digits) and returns the left edge. The font and y are kept for drawValue(g, value, x), which
   * continues the same line.
   */
  public static int drawNumber(Graphics g, int font, long value, int x, int y, int anchor)
  {
    numberFont = font;
    numberY = y;
    return drawNumberText(g, Long.toString(Math.abs(value)), font, x, y, anchor, (byte)0);
  }

  public static int drawNumber(Graphics g, int font, long value, int x, int y)
  {
    return drawNumber(g, font, value, x, y, 0);
  }

  public static int drawValue(Graphics g, int font, long value, int x, int y, int anchor)
  {
    return drawNumber(g, font, value, x, y, anchor);
  }

  public static int drawValue(Graphics g, int font, long value, int x, int y)
  {
    return drawNumber(g, font, value, x, y, 0);
  }

  /** A number on the line of the last one, in its font, from x. */
  public static int drawValue(Graphics g, long value, int x)
  {
    return drawNumber(g, numberFont, value, x, numberY, 0);
  }

  public static int drawDigits(Graphics g, int font, long value, int x, int y, int anchor)
  {
    return drawNumber(g, font, value, x, y, anchor);
  }

  /** A number that ends at x (the item-use stats, where their changes end too). */
  public static int drawColoredNumber(Graphics g, int font, long value, int x, int y)
  {
    return drawNumber(g, font, value, x, y, 4);
  }

  /** A number that ends at x; returns where it starts. */
  public static int drawNumberRight(Graphics g, int font, long value, int x, int y)
  {
    return drawNumber(g, font, value, x, y, 4);
  }

  //---------------------------------------------------------------------------------
  // Gauges, bars and arrows

  private static final int GAUGE_HEIGHT = 6;
  private static final int BAR_WIDTH = 3;
  private static final int ARROW_HEIGHT = 11;

  /**
   * A gauge filled to percent (0 to 100) at x, y, as wide as the gauge art animation of the
   * icon sheet.
   */
  public static void drawGauge(Graphics g, int animation, int x, int y, int percent)
  {
    int width = getInstance().icons.animations[animation].get(0, 0)[4];
    g.setColor(PANEL_EDGE);
    g.drawRect(x, y, width - 1, GAUGE_HEIGHT - 1);
    g.setColor(Graphics.GREEN);
    g.fillRect(x + 1, y + 1, (width - 2) * Math.max(0, Math.min(100, percent)) / 100, GAUGE_HEIGHT - 2);
    g.setColor(Graphics.COLOR_TEXT);
  }

  /** A bar of a graph standing on its baseline: top at y, height pixels high. */
  public static void drawBar(Graphics g, int x, int y, int height)
  {
    g.setColor(Graphics.COLOR_VALUE);
    g.fillRect(x, y, BAR_WIDTH, height);
    g.setColor(Graphics.COLOR_TEXT);
  }

  /**
   * A left arrow with its tip at x and a right arrow starting at x + span, both from y down;
   * dim draws them greyed out.
   */
  public static void drawSideArrows(Graphics g, int x, int y, int span, boolean dim)
  {
    g.setColor(dim ? Graphics.COLOR_DIM : Graphics.COLOR_CURSOR);
    int half = ARROW_HEIGHT / 2;
    for(int row=0; row<ARROW_HEIGHT; ++row)
    {
      int d = Math.abs(row - half);
      g.drawLine(x + d, y + row, x + half, y + row);
      g.drawLine(x + span, y + row, x + span + half - d, y + row);
    }
    g.setColor(Graphics.COLOR_TEXT);
  }

  /** The adjust arrows of a row; a row with no hint (-1) cannot be adjusted by touch. */
  public static void drawArrows(Graphics g, int x, int y, int span, int hint)
  {
    drawSideArrows(g, x, y, span, hint < 0);
  }

  public static void drawPointer(Graphics g, int x, int y, int span)
  {
    drawSideArrows(g, x, y, span, false);
  }

  public static void drawPageArrows(Graphics g, int x, int y, int span)
  {
    drawSideArrows(g, x, y, span, false);
  }

  public static void drawScrollBar(Graphics g, int x, int y, int span)
  {
    drawSideArrows(g, x, y, span, false);
  }

  //---------------------------------------------------------------------------------
  // Sprites, icons and faces

  private static final int ICON_SIZE = 16;
  private static final int ICON_BODY = 0xE0E0E0;
  private static final int FACE_ANIMATION = 8;
  private static final int[] BADGE_COLORS = { 0xB08040, 0xA0A0B0, 0xE0B000 };

  /** A frame of a sheet scaled to percent of its size, its top-left corner at x, y. */
  public static void drawScaledSprite(Graphics g, Task sheet, int animation, int percent, int frame, int x, int y)
  {
    int[] part = sheet.animations[animation].get(frame, 0);
    g.drawRegion(sheet.panels[part[1]], x + part[6] * percent / 100, y + part[7] * percent / 100, part[2], part[3],
        part[4] * percent / 100, part[5] * percent / 100);
  }

  public static void drawScaledFrame(Graphics g, Task sheet, int animation, int percent, int frame, int x, int y)
  {
    drawScaledSprite(g, sheet, animation, percent, frame, x, y);
  }

  /** A request client's or a group's icon: it stands on x, y, centred (as the faces do). */
  public static void drawIcon(Graphics g, int id, int x, int y, int frame)
  {
    drawIconAt(g, id, x - ICON_SIZE / 2, y - ICON_SIZE, frame);
  }

  /** The 16x16 icon of id (an item, or a request's client) at x, y; frame picks its variant. */
  private static void drawIconAt(Graphics g, int id, int x, int y, int frame)
  {
    g.setColor(ICON_BODY);
    g.fillRect(x, y, ICON_SIZE, ICON_SIZE);
    g.setColor(frame == 0 ? Graphics.COLOR_DIM : Graphics.COLOR_LABEL);
    g.drawRect(x, y, ICON_SIZE - 1, ICON_SIZE - 1);
    g.setColor(Graphics.COLOR_TEXT);
    g.drawString(DIGITS, Integer.toString(id), x + ICON_SIZE / 2, y + 2, 2);
  }

  public static void drawItemIcon(Graphics g, int id, int x, int y, int frame)
  {
    drawIcon(g, id, x, y, frame);
  }

  public static void drawItemIcon(Graphics g, int id, int x, int y)
  {
    drawIconAt(g, id, x, y, 0);
  }

  /** The player's face, the first face of the face sheet. */
  public void drawFace(Graphics g, int x, int y)
  {
    faces.draw(g, x, y, FACE_ANIMATION, 0);
  }

  public void drawPortrait(Graphics g, int x, int y)
  {
    drawFace(g, x, y);
  }

  /** A card's grade badge: a small plate in the grade's colour showing count. */
  public static void drawBadge(Graphics g, int x, int y, int grade, int count)
  {
    g.setColor(BADGE_COLORS[Math.floorMod(grade, BADGE_COLORS.length)]);
    g.fillRect(x, y, 12, 12);
    g.setColor(TITLE_TEXT);
    g.drawString(DIGITS, Integer.toString(count), x + 6, y, 2);
    g.setColor(Graphics.COLOR_TEXT);
  }

  /**
   * The light column of the culture level-up scene: between limit and value, across the middle
   * of the scene, moved sideways by shake while shaking.
   */
  public static void drawText(Graphics g, float value, float limit, boolean shaking, int shake)
  {
    int x = LIGHT_X + (shaking ? shake : 0);
    g.setColor(LIGHT);
    g.setBlend(1, 160, 95);
    g.fillRect(x - LIGHT_WIDTH / 2, Math.min(value, limit), LIGHT_WIDTH, Math.abs(value - limit));
    g.setBlend(0, 255, 0);
    g.setColor(Graphics.COLOR_TEXT);
  }

  private static final int LIGHT_X = 104;
  private static final int LIGHT_WIDTH = 24;
  private static final int LIGHT = 0xFFFFC0;

  //---------------------------------------------------------------------------------
  // Soft keys. A screen puts two labels from the key table on the soft keys (left, right) with
  // Screen's setters, which write softKeys; Game.isPressed(n) and its spellings then tell whether
  // the soft key showing keyCodes[n], or the digit key n, was pressed this frame. Index 0 is no
  // label.

  /** The labels on the left and the right soft key now. */
  public static final String[] softKeys = { "", "" };

  /** Soft-key labels by the index the menus use; "" is no key. */
  public static final String[] keyCodes = { "", "", "", "戻る", "", "", "", "セーブ", "", "メニュー", "", "", "撤去", "", "", "",
      "はずす", "次へ", "先頭" };
  public static final String[] KEYS = keyCodes;
  public static final String[] keys = keyCodes;
  public static final String[] SOFTKEYS = keyCodes;
  public static final String[] BUTTONS = keyCodes;
  public static final String[] buttons = keyCodes;
  public static final String[] PALETTE = keyCodes;
  public static final String[] slots = keyCodes;

  public static boolean isPressed(int key)
  {
    String label = keyCodes[key];
    Input input = Input.getInstance();
    return label.length() > 0 && (label.equals(softKeys[0]) && input.isPressed(Input.SOFT1)
        || label.equals(softKeys[1]) && input.isPressed(Input.SOFT2)) || key < 10 && input.isPressed(Input.NUM0 << key);
  }

  public static boolean isKeyPressed(int key)
  {
    return isPressed(key);
  }

  public static boolean wasPressed(int key)
  {
    return isPressed(key);
  }

  public static boolean isButtonPressed(int key)
  {
    return isPressed(key);
  }

  public static boolean isTriggered(int key)
  {
    return isPressed(key);
  }

  public static boolean isSoftkeyPressed(int key)
  {
    return isPressed(key);
  }

  //---------------------------------------------------------------------------------
  // List cursor

  /**
   * Moves the cursor of a list of count rows, visible at a time, one row up or down with the
   * direction keys (repeating while held): at the ends it stops, or with wrap goes round. The
   * offset (first row shown) follows so that the cursor row stays in view. Returns {index, offset}.
   */
  public static int[] moveCursor(int index, int offset, int count, int visible, boolean wrap)
  {
    if(count <= 0)
    {
      return new int[] { 0, 0 };
    }
    Input input = Input.getInstance();
    if(input.isRepeated(Input.UP))
    {
      --index;
    }
    else if(input.isRepeated(Input.DOWN))
    {
      ++index;
    }
    if(index < 0)
    {
      index = wrap ? count - 1 : 0;
    }
    if(index >= count)
    {
      index = wrap ? 0 : count - 1;
    }
    offset = Math.min(offset, index);
    offset = Math.max(offset, index - visible + 1);
    offset = Math.max(0, Math.min(offset, count - visible));
    return new int[] { index, offset };
  }

  public static int[] scroll(int index, int offset, int count, int visible, boolean wrap)
  {
    return moveCursor(index, offset, count, visible, wrap);
  }

  public static int[] wrapSelection(int index, int offset, int count, int visible, boolean wrap)
  {
    return moveCursor(index, offset, count, visible, wrap);
  }

  //---------------------------------------------------------------------------------
  // Sound: effects and music go to the engine's player (the stand-in is silent).

  public void playSound(int sound)
  {
    Input.playSe(sound);
  }

  public void playMusic(int track)
  {
    Input.playSe(track);
  }

  public void play(int track)
  {
    playMusic(track);
  }

  //---------------------------------------------------------------------------------
  // Number formats

  /** The number with its digits grouped by three: 1234567 gives "1,234,567". */
  public static String formatNumber(long value)
  {
    return String.format(Locale.ROOT, "%,d", value);
  }

  public static String formatAmount(long value)
  {
    return formatNumber(value);
  }

  public static String formatCount(long value)
  {
    return formatNumber(value);
  }

  /** The number of digits of value, without its sign: 0 has 1, -25 has 2. */
  public static int digitCount(long value)
  {
    return Long.toString(Math.abs(value)).length();
  }

  public static int measureWidth(long value)
  {
    return digitCount(value);
  }

  /** value, bounded above by max. */
  public static long limit(long value, long max)
  {
    return Math.min(value, max);
  }
}
