/*
 * Defines one request whose definition comes from a record and whose runtime state is saved and
 * loaded as a fixed sequence. update checks the entry conditions and, once they hold, picks a
 * client plus start and goal planets, runs the entry actions, and clears pending. advanceTimer and
 * isExpired count down cooldown. process is then called repeatedly: it pays rewards after the
 * request goes inactive, detects visits and deliveries, runs a finish countdown, and handles the
 * time limit. stage and step record how far update, sortByDistance or process got, toString
 * reports them, and fail is set before an exception is rethrown.
 */
package app.model;

import app.entity.Actor;
import app.core.Game;
import app.menu.FacilityScreen;
import app.menu.Screen;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class Request {
  public int type;
  public int mode; //0=退治 1=惑星探査 2=護衛 3=配達
  private String textTemplate;
  private String detailTemplate;
  /**
   * Each row is a kind followed by a value: 0 requires the player's current planet id, 1 a minimum
   * rank, 2 an event whose state is 0, and 3 a minimum number of planets with state 0. Any other
   * kind makes the request unavailable.
   */
  public int[][] conditions;
  /**
   * Candidate client ids; update picks one of them each time the request is activated.
   */
  private int[] choices;
  /**
   * Index 0 selects how a planet is chosen: 0 means index 1 holds a fixed planet id, otherwise the
   * planet is drawn from the top-scoring candidates.
   */
  private int[] primaryTarget;
  private int[] secondaryTarget;
  /**
   * Index 0 is the kind (0 item, 1 staff units, 2 points, 3 money). For kind 0, index 1 is the
   * item index and index 2 the amount; for the other kinds, index 1 is the amount. Delivery
   * requests charge it at the goal, and getRewardText describes it.
   */
  public int[] effect;
  public int cost;
  /**
   * Rows of [0, item index, count] give items and rows of [1, amount] give money when process pays
   * out.
   */
  public int[][] rewards;
  public int buildingIndex;//建物のインデックス
  public int phase;
  public int[] actionIds;
  public int[] onEnter;
  public int[] onTrigger;
  public int[] onFinish;
  public int[] onTimeout;
  public int delay;
  /**
   * Progress markers only: stage 0 is the condition check, 1 target selection, 2 sortByDistance
   * and 3 process. step narrows the position within the stage.
   */
  private int stage = -1;
  private int step = -1;
  public boolean fail = false;

  //---------------------------------------------------------------------------------
  private static Game engine = null;

  //---------------------------------------------------------------------------------
  //保存される状態
  public byte pending = 1;
  public byte active = 1;
  public int cooldown = 0;
  public byte suspended = 1;
  public byte status = 0;
  public int timeLeft = 0;
  public byte rewardPending = 1;
  /**
   * Integer.MIN_VALUE marks no client or planet chosen; getTargetLabel leaves the field empty when
   * the planet index is not valid.
   */
  public int client = Integer.MIN_VALUE;
  public int startPlanet = Integer.MIN_VALUE;
  public int goalPlanet = Integer.MIN_VALUE;
  public byte firstVisit = 1;
  public int finishDelay = 0;
  public byte reserved = 1;

  //---------------------------------------------------------------------------------
  public final static String[] modeLabels = {"退治", "惑星探査", "護衛", "配達"};                     

  /**
   * Each field is read in sequence from the record, so this order must match the record layout.
   */
  public static final Request create(String record, int index)
  {
    if(engine == null)
    {
      engine = Game.getInstance();
    }
    kairo.android.util.RecordReader.load(record);
    Request res = new Request();
    res.type = index;
    res.mode = kairo.android.util.RecordReader.readInt();
    res.textTemplate = kairo.android.util.RecordReader.readString();
    // '&' in the record stands for a line break in the detail text.
    res.detailTemplate = kairo.android.util.RecordReader.readString().replace('&','\n');
    res.conditions = Game.readIntTable();
    res.choices = Game.readIntArray();
    res.primaryTarget = Game.readIntArray();
    res.secondaryTarget = Game.readIntArray();
    res.effect = Game.readIntArray();
    res.cost = kairo.android.util.RecordReader.readInt();
    res.rewards = Game.readIntTable();
    res.buildingIndex = kairo.android.util.RecordReader.readInt();
    res.phase = kairo.android.util.RecordReader.readInt();
    res.actionIds = Game.readIntArray();
    res.onEnter = Game.readIntArray();
    res.onTrigger = Game.readIntArray();
    res.onFinish = Game.readIntArray();
    res.onTimeout = Game.readIntArray();
    res.delay = kairo.android.util.RecordReader.readInt();

    return res;    
  }
  
  /**
   * Returns a new vector of every candidate except from, nearest first. It compares squared
   * distances, which keeps the same order as real distances without a square root. Example: from
   * (0,0) with stars at (3,4) and (1,1) gives keys 25 and 2, so (1,1) comes first. The keys are
   * written into the shared Planet objects.
   */
  private Vector sortByDistance(final Vector pStars, Planet from)
  {
    stage = 2;
    step = 0;
    
    Vector res = new Vector();
    int fromId = from.id;
    for(int i=0; i<pStars.size(); ++i)
    {
      final Planet star = (Planet)pStars.elementAt(i);
      if(star.id == fromId) continue;
      int x = star.posX;
      int y = star.posY;
      int dx = x-from.posX;
      int dy = y-from.posY;
      star.sortKey = dx*dx+dy*dy;
      res.addElement(star);
    }

    step = 1;
    //バブルソートする
    if(res.size() > 1)
    {
      // For each position i, every later element with a smaller key is swapped in, so position i
      // ends up holding the smallest remaining key.
      for(int i=0; i<res.size()-1; ++i)
      {
        for(int j=res.size()-1; j>i; --j)
        {
          final Planet a = (Planet)res.elementAt(i);
          final Planet b = (Planet)res.elementAt(j);
          if(a.sortKey > b.sortKey) 
          {
            res.setElementAt(b, i);
            res.setElementAt(a, j);
          }
        }
      }
    }
    return res;
  }

  public final String getText()
  {
    return kairo.android.util.RecordReader.format(textTemplate, getTargetLabel());
  }
  
  /**
   * Builds three tab-terminated fields for the templates: start name, goal name, and item name
   * when effect is of kind 0. Example: start A, goal B, money effect gives "A\tB\t\t".
   */
  public final String getTargetLabel()
  {
    String targets = Game.isValidIndex(engine.planets, startPlanet) ? engine.planets[startPlanet].name + "\t" : "" + "\t";
    targets = Game.isValidIndex(engine.planets, goalPlanet) ? targets + engine.planets[goalPlanet].name + "\t" : targets + "\t";
    if(effect.length > 0) targets = effect[0] == 0 ? targets + engine.items[effect[1]].name + "\t" : targets + "\t";
    else targets = targets + "\t";
    return targets;
  }
  
  public final String getDetail()
  {
    return kairo.android.util.RecordReader.format(detailTemplate, getTargetLabel());
  }
  
  /**
   * Falls back to "なし" when there is no effect. An item effect of 3 reads "name 3個" in Japanese
   * and "name x3" otherwise. For kinds 1 to 3, the amount goes after the label in Japanese and
   * before it otherwise.
   */
  public final String getRewardText()
  {
    String text = "なし";
    if(effect.length > 0) 
    {
      if(effect[0] == 0) text = engine.items[effect[1]].name + (kairo.android.util.Lang.isJapanese() ? " " : " x") + effect[2];
      if(kairo.android.util.Lang.isJapanese() && effect[0] == 0) text = text + "個";
      if(effect[0] == 1)
      {
        text = kairo.android.util.Lang.isJapanese() ? kairo.android.util.Lang.translate("\uff76\uff72\uff9b\u304f\u3093") + " " + effect[1] : effect[1] + " " + kairo.android.util.Lang.translate("\uff76\uff72\uff9b\u304f\u3093");
      }
      if(effect[0] == 2)
      {
        text = kairo.android.util.Lang.isJapanese() ? kairo.android.util.Lang.translate("\u77e5\u8b58\uff8e\uff9f\uff72\uff9d\uff84") + " " + effect[1] : effect[1] + " " + kairo.android.util.Lang.translate("\u77e5\u8b58\uff8e\uff9f\uff72\uff9d\uff84");
      }
      if(effect[0] == 3)
      {
        // Money uses the 万 suffix in Japanese and Ｇ in other languages.
        text = kairo.android.util.Lang.isJapanese() ? kairo.android.util.Lang.translate("お金") + " " + Game.formatNumber((long)effect[1]) + (kairo.android.util.Lang.isJapanese() ? "万" : "Ｇ") : Game.formatNumber((long)effect[1]) + "Ｇ";
      }
    }
    return text;
  }

  /**
   * The read order and field widths must match save() exactly. reserved is not persisted.
   */
  public final void load(InputStream stream)
  {
    pending = kairo.android.util.StreamIO.readByte(stream);
    active = kairo.android.util.StreamIO.readByte(stream);
    cooldown = kairo.android.util.StreamIO.readInt(stream);
    suspended = kairo.android.util.StreamIO.readByte(stream);
    status = kairo.android.util.StreamIO.readByte(stream);
    timeLeft = kairo.android.util.StreamIO.readInt(stream);
    rewardPending = kairo.android.util.StreamIO.readByte(stream);
    client = kairo.android.util.StreamIO.readInt(stream);
    startPlanet = kairo.android.util.StreamIO.readInt(stream);
    goalPlanet = kairo.android.util.StreamIO.readInt(stream);
    firstVisit = kairo.android.util.StreamIO.readByte(stream);
    finishDelay = kairo.android.util.StreamIO.readInt(stream);
  }

  /**
   * Writes twelve fields in exactly the order load reads them; reordering them or changing a width
   * breaks existing saves.
   */
  public final void save(OutputStream stream)
  {
    kairo.android.util.StreamIO.writeByte(stream, pending);
    kairo.android.util.StreamIO.writeByte(stream, active);
    kairo.android.util.StreamIO.writeInt(stream, cooldown);
    kairo.android.util.StreamIO.writeByte(stream, suspended);
    kairo.android.util.StreamIO.writeByte(stream, status);
    kairo.android.util.StreamIO.writeInt(stream, timeLeft);
    kairo.android.util.StreamIO.writeByte(stream, rewardPending);
    kairo.android.util.StreamIO.writeInt(stream, client);
    kairo.android.util.StreamIO.writeInt(stream, startPlanet);
    kairo.android.util.StreamIO.writeInt(stream, goalPlanet);
    kairo.android.util.StreamIO.writeByte(stream, firstVisit);
    kairo.android.util.StreamIO.writeInt(stream, finishDelay);
  }
  
  public final void drawIcon(kairo.android.ui.Graphics g, int x, int y)
  {
    // Draws the icon of the client chosen in update.
    engine.drawIcon(g, client, x, y, 1);
  }

  @Override
  public final String toString()
  {
    // Includes stage and step, so a logged request shows where update or process last stopped.
    return "Request:" + type + "," + stage + "," + step + "," + client + "," + startPlanet + "," + goalPlanet;
  }

  /**
   * Returns true only on the call that activates the request; once pending is 0, later calls
   * return false at once.
   */
  public final boolean update()
  {
    boolean updated = false;
    stage = 0;
    step = 0;
    try
    {
      if(pending == 0) return updated;
      
      boolean available = true;
      
      // Conditions are ANDed and checking stops at the first failure; an empty table leaves the
      // request available.
      for(int i=0; i<conditions.length; ++i)
      {
        final int[] condition = conditions[i];
        if(condition[0] == 0)
        {
          step = 1;
          final Planet playerPlanet = engine.player.getCurrentPlanet();
          // If the player is not on any planet, the planet condition fails.
          available = playerPlanet != null ? playerPlanet.id == condition[1] : false;
        }
        else if(condition[0] == 1)
        {
          step = 2;
          available = condition[1] <= engine.player.rank;
        }else if(condition[0] == 2)
        {
          step = 3;
          available = engine.events[condition[1]].state == 0;
        }else if(condition[0] == 3)
        {
          step = 4;
          int planetCount = 0;
          for(int j=0; j<engine.planets.length; ++j)
          {
            if(engine.planets[j].getState() == 0) ++planetCount;
          }
          available = condition[1] <= planetCount;
        }else
        {
          available = false;
        }
        
        if(!available) break;
      }
      
      if(available)
      {
        step = 5;
        // The client index is taken from the first value that engine.randomValues returns for
        // choices.length-1.
        client = choices[engine.randomValues(choices.length-1)[0]];
        firstVisit = 1;
        // Both planets are reset to Integer.MIN_VALUE, so no value carries over from an earlier
        // run. Because the two are then equal, the escort loop below always makes at least one
        // attempt.
        goalPlanet = Integer.MIN_VALUE;
        startPlanet = Integer.MIN_VALUE;
        
        stage = 1;
        step = 0;
        //存在する惑星の中から候補を集める
        Vector pStars = new Vector();
        for(int i=0; i<engine.planets.length; ++i)
        {
          final Planet star = engine.planets[i];
          // Only planets with category 0 and state 0 can be a start or goal.
          if(star.category == 0 && star.getState() == 0) pStars.addElement(star);
        }
        
        step = 1;
        //scoreの大きい順にsortする
        for(int i=0; i<pStars.size()-1; ++i)
        {
          for(int j=pStars.size()-1; j>i; --j)
          {
            final Planet planetA = (Planet)pStars.elementAt(i);
            final Planet planetB = (Planet)pStars.elementAt(j);
            if(planetA.score < planetB.score) 
            {
              pStars.setElementAt(planetB, i);
              pStars.setElementAt(planetA, j);
            }
          }
        }
        
        if(mode == 2)
        {
          // An escort needs two different planets, so with fewer than two candidates the request
          // stays pending and is retried on the next update.
          if(pStars.size() < 2) return updated;
          //護衛は出発地と目的地が異なるとする
          step = 6;
          // Draws again until start and goal differ, which matters when fixed targets or random
          // draws produce the same planet.
          while(goalPlanet == startPlanet)
          {
            step = 7;
            if(primaryTarget[0] == 1 && secondaryTarget[0] == 1)
            {
              //出発地は現在地以外、目的地は出発地から近い惑星
              Planet p;
              // Keeps drawing a start until it differs from the player's current planet; if the
              // player is on no planet, the first draw is accepted.
              do
              {
                step = 8;
                int range = pStars.size()-1 < 3 ? pStars.size()-1 : 3;  
                step = 9;
                startPlanet = ((Planet)pStars.elementAt(engine.randomRange(0, range))).id;
                step = 10;
                p = engine.player.getCurrentPlanet();
                step = 11;
              }while(p != null && startPlanet == p.id);
              step = 12;
              // The start planet is looked up by using its id as an index into engine.planets.
              Vector others = sortByDistance(pStars, engine.planets[startPlanet]);
              step = 13;
              // others lacks only the start, which came from pStars, so it has at least one
              // element and range is never negative.
              int range = others.size()-1 < 2 ? others.size()-1 : 2;  
              step = 14;
              goalPlanet = ((Planet)others.elementAt(engine.randomRange(0, range))).id;
            }else
            {
              step = 15;
              if(primaryTarget[0] == 0)
              {
                startPlanet = primaryTarget[1];
              }else
              {
                step = 16;
                int range = pStars.size()-1 < 4 ? pStars.size()-1 : 4;  
                step = 17;
                startPlanet = ((Planet)pStars.elementAt(engine.randomRange(0, range))).id;
              }
              if(secondaryTarget[0] == 0)
              {
                goalPlanet = secondaryTarget[1];
              }else
              {
                step = 18;
                int range = pStars.size()-1 < 4 ? pStars.size()-1 : 4;  
                step = 19;
                goalPlanet = ((Planet)pStars.elementAt(engine.randomRange(0, range))).id;
              }
            }
          }
        }
        else if(mode == 3)
        {
          // A delivery needs at least one candidate goal, otherwise the request stays pending.
          if(pStars.size() == 0) return updated;
          //配達は目的地のみ選ぶ
          step = 20;
          int range = pStars.size()-1 < 4 ? pStars.size()-1 : 4;  
          step = 21;
          goalPlanet = ((Planet)pStars.elementAt(engine.randomRange(0, range))).id;
        }else
        {
          // Other modes use the fixed goal from secondaryTarget and leave startPlanet unset.
          goalPlanet = secondaryTarget[1];
        }
        
        step = 22;
        for(int i=0; i<actionIds.length; ++i)
        {
          // Each entry action gets the client id shifted to -client-1000 (client 5 gives -1005)
          // and the current target label.
          engine.actions[actionIds[i]].execute(null, -client-1000, getTargetLabel());
        }
        
        //タイマーのリセット
        cooldown = 0;
        
        // Clearing pending stops later update calls from choosing new targets, and it allows
        // advanceTimer and process to act.
        pending = 0;
        
        updated = true;
      }
      
      return updated;
    }catch(Exception e)
    {
      fail = true;
      throw e;
    }
  }

  /**
   * Only delivery requests can pass. It checks whether the player currently holds the effect's
   * cost; for example, effect {3, 500} needs money of at least 500. Any other mode returns false.
   */
  public final boolean canAfford()
  {
    boolean available = false;
    if(mode == 3)
    {
      if(effect[0] == 0 && effect[2] <= engine.items[effect[1]].getCount())
      {
        available = true;
      }else if(effect[0] == 1 && effect[1] <= engine.staff.total)
      {
        available = true;
      }else if(effect[0] == 2 && effect[1] <= engine.player.points)
      {
        available = true;
      }else if(effect[0] == 3 && effect[1] <= engine.player.getMoney())
      {
        available = true;
      }
    }
    return available;
  }

  /**
   * Counts down once per call while the request is activated and active. It returns true only on
   * the call where cooldown reaches zero: cooldown 2 gives false and then true, and cooldown 0
   * stays 0 and gives false.
   */
  public final boolean advanceTimer()
  {
    boolean expired = false;
    //タイマー処理
    if(pending != 1 && active != 0)
    {
      if(cooldown > 0)
      {
        --cooldown;
        if(cooldown <= 0)
        {
          expired = true;
          cooldown = 0;
        }
      }
    }
    return expired;
  }
  
  /**
   * Unlike advanceTimer, this reports the current level, so it stays true for every call after the
   * countdown has ended.
   */
  public final boolean isExpired()
  {
    //タイマー発動判定
    return pending != 1 && active != 0 && cooldown <= 0;
  }
  
  /**
   * Returns true only on the call that runs the onFinish actions; every other path returns false.
   */
  public final boolean process()
  {
    boolean done = true;
    stage = 3;
    step = 0;
    try
    {
      if(active == 0 && rewardPending == 1)
      {
        // rewardPending is cleared before paying, so the rewards are given once even though
        // process keeps being called while active is 0.
        rewardPending = 0;
        String log = "";
        //報酬をもらった処理
        step = 1;
        for(int i=0; i<rewards.length; ++i)
        {
          final int[] reward = rewards[i];
          if(reward[0] == 0)
          {
            step = 2;
            engine.items[reward[1]].add(reward[2]);
            // The item name and count are joined with a tab and passed as the values for <0> and
            // <1>.
            log = log + Screen.format("<0>を<1>個もらった\n", kairo.android.util.Lang.translate(engine.items[reward[1]].name + "\t" + reward[2]));
          }
          if(reward[0] == 1)
          {
            step = 3;
            // Resource 3 is the same money resource that delivery payments subtract from below.
            engine.player.addResource(3, (long)reward[1]);
            log = log + Screen.format("<0>万円もらった\n", Game.formatNumber((long)reward[1]));
          }
        }
        
        step = 4;
        if(log.length() > 0)
        {
          // A dialog is queued only when at least one reward line was produced.
          FacilityScreen dialog = FacilityScreen.createChoice(log, 0);
          engine.dialogs.addElement(dialog);
        }
      }
      
      // The request progresses only when it is active, activated, its cooldown has run out and it
      // is not suspended.
      if(active == 0)
      {
        //何もしない時
        done = false;
      }else if(pending == 1)
      {
        //まだ発動中でない場合
        done = false;
      }else if(cooldown > 0)
      {
        //タイマーが０になっていない場合
        done = false;
      }else if(suspended == 1)
      {
        //何もしない時
        done = false;
      }else
      {
        //進行状況のアップデート
        boolean finishMove = false;
        if(active == 1)
        {
          // Phase 0 runs onTrigger the first time the player reaches the goal, and it finishes
          // once the linked building's progress is above zero.
          if(phase == 0)
          {
            step = 5;
            //発見状況のアップデート
            final Planet player = engine.player.getCurrentPlanet();
            if(player != null && firstVisit == 1 && goalPlanet == player.id)
            {
              firstVisit = 0;
              //アクションの実行
              for(int i=0; i<onTrigger.length; ++i)
              {
                engine.actions[onTrigger[i]].execute(null, -client-1000, getTargetLabel());
              }
            }
            step = 6;
            if(engine.buildings[buildingIndex].progress > 0)
            {
              // This needs buildingIndex to be a valid building; the building is marked finished
              // at the same moment the request starts finishing.
              engine.buildings[buildingIndex].finished = 1;
              finishMove = true;
            }
          }
          
          if(phase == 1)
          {
            step = 7;
            // finishDelay 0 means no completion countdown is running; once it is set to 40, the
            // else branch keeps finishMove true on every call.
            if(finishDelay==0)
            {
              if(mode == 2)
              {
                step = 8;
                final Planet player = engine.player.getCurrentPlanet();
                if(player != null)
                {
                  // An escort must reach the start first, which runs onTrigger and clears
                  // firstVisit; only after that does arriving at the goal start the countdown.
                  if(firstVisit == 1 &&  player.id == startPlanet)
                  {
                    step = 9;
                    firstVisit = 0;
                    //アクションの実行
                    for(int i=0; i<onTrigger.length; ++i)
                    {
                      engine.actions[onTrigger[i]].execute(null, -client-1000, getTargetLabel());
                    }
                  }else if(firstVisit == 0 && player.id == goalPlanet)
                  {
                    finishDelay = 40;
                    finishMove = true;
                  }
                }
              }
              if(mode == 3)
              {
                step = 10;
                final Planet player = engine.player.getCurrentPlanet();
                // A delivery is charged only while the player is at the goal and holds enough of
                // the effect's resource; otherwise nothing happens until a later call.
                if(player != null) if(player.id == goalPlanet)
                {
                  if(effect.length > 0)
                  {
                    if(effect[0] == 0)
                    {
                      step = 11;
                      if(effect[2] <= engine.items[effect[1]].getCount())
                      {
                        engine.items[effect[1]].add(-effect[2]);
                        finishDelay = 40;
                        finishMove = true;
                      }
                    }
                    if(effect[0] == 1)
                    {
                      step = 12;
                      if(effect[1] <= engine.staff.total)
                      {
                        step = 13;
                        int number = effect[1];
                        Vector members = engine.staff.getMembers();
                        //ランダムに選んだメンバーから１つずつ減らす
                        step = 14;
                        // i goes down only when a unit is actually removed, and members whose
                        // units reach zero leave the list. Example: 3 units from A(2) and B(1) can
                        // take A, B, A. The loop also ends if the list empties.
                        for(int i=number; i>0 && members.size() > 0;)
                        {
                          final int target = engine.randomBelow(members.size());
                          final Actor member = (Actor)members.elementAt(target);
                          if(member.units > 0)
                          {
                            --member.units;
                            --i;
                            if(member.units <= 0) members.removeElementAt(target);
                          }
                        }
                        finishDelay = 40;
                        finishMove = true;
                      }
                    }
                    if(effect[0] == 2)
                    {
                      step = 15;
                      if(effect[1] <= engine.player.points)
                      {
                        engine.player.points -= effect[1];
                        finishDelay = 40;
                        finishMove = true;
                      }
                    }
                    if(effect[0] == 3)
                    {
                      step = 16;
                      if(effect[1] <= engine.player.getMoney())
                      {
                        engine.player.addResource(3, (long)-effect[1]);
                        finishDelay = 40;
                        finishMove = true;
                      }
                    }
                  }
                }
              }
            }else
            {
              finishMove = true;
            }
          }
        }
        
        if(finishMove)
        {
          step = 17;
          // Because the countdown is decremented on the same call that sets it to 40, onFinish
          // runs on the 40th call. In phase 0, finishDelay is 0, so the decrement gives -1 and the
          // request finishes at once.
          --finishDelay;
          if(finishDelay <= 0)
          {
            step = 18;
            //完了
            for(int i=0; i<onFinish.length; ++i)
            {
              engine.actions[onFinish[i]].execute(null, -client-1000, getTargetLabel());
            }
            step = 19;
            //リセット
            active = 0;
            suspended = 1;
            firstVisit = 1;
            return done;
          }
        }else
        {
          step = 20;
          // The time limit runs down only while no finish is in progress; at exactly 750, a
          // warning naming the mode is shown once.
          --timeLeft;
          if(timeLeft == 750)
          {
            engine.showMessage(16, Game.translate(modeLabels[mode]));
          }
          step = 21;
          //リクエストがタイムアウトした時の処理
          if(timeLeft <= 0)
          {
            //タイムアウト
            firstVisit = 1;
            suspended = 1;
            // On timeout the request stays activated and active but is suspended, and its cooldown
            // restarts from delay, so advanceTimer counts it down again.
            cooldown = delay;
            
            step = 22;
            //アクションの実行
            for(int i=0; i<onTimeout.length; ++i)
            {
              engine.actions[onTimeout[i]].execute(null, -client-1000, getTargetLabel());
            }
            step = 23;
            // The building step is skipped for a negative buildingIndex.
            if(buildingIndex>= 0)
            {
              engine.buildings[buildingIndex].finished = 1;
              engine.buildings[buildingIndex].refresh();
            }
          }
        }
        done = false;
      }
      
      return done;
    }catch(Exception e)
    {
      // stage and step keep the position where the exception occurred, so toString can report it.
      fail = true;
      throw e;
    }
  }
}
