/*
 * Draws the colony upgrade screen and steps the per-frame sequence that follows an upgrade. mode3
 * names the phase, and advancePhase moves it from fading timers, through counting pending stat
 * points into the colony, announcing stat gains and newly unlocked skills, and paying amounts out
 * to recipient cards, to opening item-carrying actors, until finish() ends it. drawUpgrade renders
 * the same phases, so both methods read the shared items vector, the cursors array and mode3. Most
 * phases wait for input 1048576 or button 17 before moving on, and the same input skips a counting
 * phase by granting everything left at once.
 */
package app.menu;

import app.model.ActorSprite;
import core.Game;
import data.Card;
import data.Catalog;
import data.Meter;
import data.SlotDef;
import widget.Icon;
import java.util.Vector;

import kairo.android.anim.Scroller;
import kairo.android.ui.Font;
import kairo.android.ui.Graphics;
import kairo.android.ui.Input;
import kairo.android.util.Device;
import kairo.android.util.TextUtil;

public final class FacilityScreen extends Screen {
    public int scrollOffset=0;

    public int                   level;
    /**
     * Phase of the upgrade sequence, 0 to 9; advancePhase changes it and drawUpgrade chooses what
     * to draw from it.
     */
    public int                   mode3;
    /**
     * Frames phase 4 waits before reading input; set to 20 whenever a batch of three messages is
     * shown.
     */
    private int                  messageWait;
    public int                   blinkTimer=0;
    /**
     * Set to 0 when the sequence finishes in phase 7.
     */
    public byte                  mode=1;
    public boolean               visible;

    /**
     * While the upgrade list is shown, holds Object[] entries whose element 1 is an int[] starting
     * with the upgrade type; phases 2 and 3 replace it with Strings for the stat-gain and skill
     * messages.
     */
    private Vector               items=null;
    /**
     * Stopped in phase 3 once a skill check unlocks nothing more.
     */
    private Scroller             effect=null;
    /**
     * fadeTimers drop by 3 per frame in phase 0; pendingGains holds per-stat points still owed to
     * the colony; oldStats is subtracted from the colony's new stats in phase 2 to get each delta.
     */
    private int[]                fadeTimers,pendingGains,oldStats;
    /**
     * Snapshot of colony.stats() taken in phase 2, after all pending points were added.
     */
    public int[]                 newStats;
    /**
     * Index of the next message in items that phase 3 shows.
     */
    private int                  messageIndex;
    private Vector               recipients;
    /**
     * Parallel to recipients: the amount each Card still has to receive in phase 5.
     */
    private int[]                recipientAmounts;
    /**
     * One countdown per actor of world layer 1, built in phase 7 and stepped in phase 8.
     */
    private int[]                slotTimers;
    /**
     * Divisor for the gradual transfers in phases 1 and 5: each frame moves remaining/tickDivisor,
     * and the divisor shrinks whenever that quotient is 0.
     */
    private int                  tickDivisor;
    /**
     * Element 0 is the selected upgrade row when drawing and the stat index while counting in
     * phase 1. Element 1 is the first visible row and the recipient index in phase 5. Element 2
     * sets the fade in phases 3 and 4.
     */
    private int[]                cursors;

    /**
     * Two-choice labels per setting index; indexes 2 and 3 have none.
     */
    protected static final  String[][] labelPairs={{"速度優先","描画優先"},{"普通","高速"},{},{},{"自動","固定"}};

    /**
     * Static, so every instance shares the same game and input.
     */
    private static   Game                 game;
    private static   Input                input;

    /**
     * Draws the screen for the current mode3: the upgrade list with previews in phase 0, only the
     * stage in phase 2, and in phases 3 and 4 the stage with its overlay under a black fade; other
     * phases draw nothing here.
     */
    private void drawUpgrade(Graphics g) {
        if(mode3==0) {
            Game.drawWindow(g,-1,"コロニー強化",222,196,0,false);
            Game.drawBox(g,12,27,49,111);
            g.setRgb(25,40,61);
            g.fillRect(14f,29f,46f,46f);
            g.setClip(14f,29f,46f,46f);
            game.drawPortrait(g,18,31);
            g.clearClip();
            for(int i=0;i<3;i++) {game.icons.drawCell(g,16f,87+i*16,88,i);}
            Game.drawBox(g,66,27,144,111);
            Game.drawBox(g,12,142,199,33);
            int type=-1;
            // With an empty list, type stays -1, so no preview is highlighted, no help text is
            // drawn and no prompt appears.
            if(items.size()>0) { type=((int[])((Object[])items.elementAt(cursors[0]))[1])[0]; }
            // the selected upgrade type is previewed in a different color
            int bonus=0;
            int color=25;
            // Type 2 previews the next rank's value on top of the base, drawn in color 77 instead
            // of the usual 25.
            if(type==2) {color=77;bonus=game.levels.valueAt(game.colony.rank+1,false);}
            game.drawNumber(g,color,(long)(bonus+game.levels.baseValue()),57,87,4);
            color=25;bonus=0;
            if(type==0) {color=77;bonus=102;}
            // Worked number: with rate 4096 the plain value is 409600/4096+1 = 101, and the type 0
            // preview adds 102, giving 419800/4096+1 = 103 after integer division.
            game.drawNumber(g,color,(long)((bonus+game.colony.rate)*100/4096+1),57,103,4);
            color=25;bonus=0;
            if(type==1) {color=77;bonus=1;}
            game.drawNumber(g,color,(long)(bonus+game.colony.memberLimit()),57,119,4);
            int row=0;
            // Shows at most six rows starting at cursors[1], each 16 pixels tall; indexes past the
            // end of the list are skipped.
            for(int i=cursors[1];i<cursors[1]+6;i++,row++) {
                if(i<items.size()) {
                    int[]   entry=(int[])(((Object[])items.elementAt(i))[1]);
                    if(i==cursors[0]) {
                        g.setColor(Graphics.CURSOR);
                        g.fillRect(67,row*16+36-2,143f,16f);
                        Game.drawCursor(g,true,67,row*16+36-2,143,16,2);
                    }
                    g.setColor(Graphics.TEXT);
                    String s=Catalog.upgradeName(entry[0]);
                    g.setColor(Graphics.TEXT);
                    g.drawText(Font.get("10, , +1"),s,73f,row*16+38-1);
                    // Cost text is drawn in the positive color when money covers it, otherwise in
                    // red.
                    if(game.colony.costOf(entry[0])<=game.colony.money()) {g.setColor(Graphics.POSITIVE);}
                    else {                          g.setRgb(0xff,0x0,0x0);}
                    g.drawTextAnchored(Font.get("10, , +1"),formatAmount((long)game.colony.costOf(entry[0]),"万"),204f,row*16+38-1,4);
                    // The item index is ORed into the low bits of the tag, so each row gets its
                    // own value.
                    Icon.place(g,3,67,row*16+36-2,143,16,0xd0000|i);
                }
            }
            // upgrade type -> index of its help text
            int help=-1;
            if(type==2) {help=0;}
            if(type==0) {help=1;}
            if(type==1) {help=2;}
            if(type==3) {help=3;}
            // Types outside 0 to 3 have no help text.
            if(help!=-1) {
                String[] lines=TextUtil.split(game.upgradeHelp[help],"\n");
                g.setColor(Graphics.TEXT);
                for(int i=0;i<lines.length;i++) {
                    Font f=Font.get("12, -10, +7");
                    g.drawTextLine(f,lines[i],28,146+i*((Device.isLargeScreen())?16:12)-1+((Device.isLargeScreen())?0:6));
                }
            }
            g.setClip(11f,175f,200f,19f);
            game.sprites.draw(g,22f,202f,5);
            game.icons.draw(g,196f,198f,69);
            g.clearClip();
            if(type>=0) {
                // Same affordability test as the row colors, applied to the selected type.
                if(game.colony.costOf(type)<=game.colony.money()) {
                    g.setColor(Graphics.TEXT);
                    g.drawLabel("タッチで強化できます",111f,180f,2);
                } else {
                    g.setRgb(0xff,0x0,0x0);
                    g.drawLabel("お金が足りません",111f,180f,2);
                }
            }
        } else if(mode3==2) {
            game.stage.draw(g);
        } else if(mode3==3||mode3==4) {
            game.stage.draw(g);
            game.stage.drawOverlay(g,true);
            int trans=255-cursors[2];
            // Example: cursors[2] of 0 gives trans 255, and 300 clamps to 0.
            if(trans<0) {trans=0;} if(255<trans) {trans=255;}
            g.setRgb(0,0,0);
            g.setBlend(1,trans,255-trans);
            g.fillRect(0,0,display.getWidth(),display.getHeight());
            // Blend mode is reset right after the fill so later drawing is not faded.
            g.setBlend(0,0xff,0x0);
        }
    }

    // Steps the upgrade sequence by one frame; mode3 selects the phase.
    private boolean advancePhase() {
        // The world updates each frame before the phase logic, whatever the phase.
        game.world.update();
        setActive(true);
        if(mode3==0) {
            setButtons(Game.buttons[0],Game.buttons[0]);
            boolean done=true;
            // Phase 0 ends only when every timer has reached 0; each frame lowers each one by 3,
            // clamping at 0.
            for(int i=0;i<fadeTimers.length;i++) {
                fadeTimers[i]-=3;
                if(fadeTimers[i]<0) {fadeTimers[i]=0;} else {done=false;}
            }
            if(done) {
                tickDivisor=3;mode3=1;
            } else if(input.isPressed(1048576)) {
                for(int i=0;i<fadeTimers.length;i++) {fadeTimers[i]=0;}
                for(int i=0;i<pendingGains.length;i++) {game.colony.addStat(i,pendingGains[i]);}
                mode3=2;
            }
        } else if(mode3==1) {
            // counts the pending points into the colony a little each frame
            if(input.isPressed(1048576)) {
                for(int i=0;i<pendingGains.length;i++) {game.colony.addStat(i,pendingGains[i]);}
                tickDivisor=3;mode3=2;
            } else if(cursors[0]<pendingGains.length) {
                // Example with 10 pending and divisor 3: transfers of 3, 2, 1, 1 and 1 leave 2.
                // Then 2/3 is 0, so the divisor drops to 2 and 1 moves. Next the divisor drops to
                // 1 and the last 1 moves.
                int v=(pendingGains[cursors[0]]/tickDivisor);
                if(v==0) {
                    tickDivisor--;
                    if(tickDivisor>0) {
                        v=(pendingGains[cursors[0]]/tickDivisor);
                        pendingGains[cursors[0]]-=v;
                        game.colony.addStat(cursors[0],v);
                    } else {
                        // Taken once even a divisor of 1 yields 0; the stat is closed at 0, the
                        // divisor returns to 3 and cursors[0] moves to the next stat.
                        tickDivisor=1;
                        pendingGains[cursors[0]]--;
                        if(pendingGains[cursors[0]]>0) {game.colony.addStat(cursors[0],1);} else {tickDivisor=3;pendingGains[cursors[0]]=0;cursors[0]++;}
                        return(true);
                    }
                } else {
                    pendingGains[cursors[0]]-=v;
                    game.colony.addStat(cursors[0],v);
                }
            } else {
                tickDivisor=3;mode3=2;
            }
        } else if(mode3==2) {
            setButtons(Game.buttons[0],Game.buttons[17]);
            game.world.paused=true;
            // Waits with the world paused until input 1048576 or button 17 is pressed; until then
            // each frame returns here.
            if(!input.isPressed(1048576)) {if(!Game.isButtonPressed(17)) {return(true);}}
            setButtons(Game.buttons[0],Game.buttons[0]);
            game.world.paused=false;
            newStats=game.colony.stats();
            int speedBefore=game.colony.totalSpeed();
            int magicBefore=game.colony.totalMagic();
            int attackBefore=game.colony.attack;
            int defenseBefore=game.colony.defense;
            // Each base stat grows by the delta between the stat arrays; totals are read before
            // and after so the messages can report the change in totals.
            game.colony.attack=game.colony.attack+(newStats[0]-oldStats[0]);
            game.colony.defense=game.colony.defense+(newStats[1]-oldStats[1]);
            game.colony.magic=game.colony.magic+(newStats[2]-oldStats[2]);
            game.colony.speed=game.colony.speed+(newStats[3]-oldStats[3]);
            items=new Vector();messageIndex=0;
            int speedAfter=game.colony.totalSpeed();
            int magicAfter=game.colony.totalMagic();
            int attackAfter=game.colony.attack;
            int defenseAfter=game.colony.defense;
            for(int i=0;i<newStats.length;i++) {
                int gain=newStats[i]-oldStats[i];
                // Magic and speed report the change in their totals, attack and defense the change
                // in their fields, and indexes from 4 up the raw delta.
                if(i==2) {
                    gain=magicAfter-magicBefore;
                } else if(i==3) {
                    gain=speedAfter-speedBefore;
                } else {
                    if(i==0) {gain=attackAfter-attackBefore;}
                    else if(i==1) {gain=defenseAfter-defenseBefore;}
                }
                if(gain!=0) {
                    // Stat name and gain are passed as one tab-joined string to fill the <0> and
                    // <1> placeholders.
                    items.addElement(new String(format("<0>が <1>アップした",Catalog.statName(i)+"\t"+gain)));
                }
            }
            // With no gains, the messages and the skill check are skipped and payouts follow.
            if(items.size()==0) {
                mode3=5;
            } else {
                game.playSound(10);
                for(int i=0;i<game.world.layers[0].groups.length;i++) {
                    if(game.world.layers[0].groups[i].size()>0) {
                        Meter   m=(Meter)(game.world.layers[0].groups[i].firstElement());
                        // An effect is placed 12 pixels above the first Meter of every non-empty
                        // group.
                        game.addEffect(0x8,(int)m.x,(int)m.y-12,1);
                    }
                }
                mode3=3;
            }
        } else if(mode3==3) {
            // shows the queued messages three at a time
            if(messageIndex<items.size()) {
                // Always adds three lines, padding with empty strings, so every batch is exactly
                // three lines.
                for(int i=messageIndex;i<messageIndex+3;i++) {
                    if(i<items.size()) {
                        String s=(String)(items.elementAt(i));
                        game.addMessage(s);
                    } else {
                        game.addMessage("");
                    }
                }
                messageWait=20;
                messageIndex+=3;
                mode3=4;
            } else {
                game.messageLog.removeAllElements();
                messageIndex=0;items=new Vector();
                int average=0;
                // Skills unlock against the integer mean of the four stat levels. For example,
                // levels 5, 6, 7 and 9 give 27/4 = 6, which unlocks requirements 0 to 6 but not 7.
                for(int i=0;i<4;i++) {average+=game.colony.statLevel(i,0);} average=average/4;
                for(int i=0;i<game.skills.length;i++) {
                    SlotDef sd=game.skills[i];
                    if(sd.state==1&&sd.requiredLevel>=0&&sd.requiredLevel<=average) {
                        // State 0 keeps the skill from unlocking again, so the next pass through
                        // this branch finds none and ends with effect.stop() and phase 5.
                        sd.state=0;
                        items.addElement(new String(format("<0>を覚えた",sd.name)));
                    }
                }
                if(items.size()>0) {
                    mode3=3;
                } else {
                    effect.stop();
                    mode3=5;
                }
            }
        } else if(mode3==4) {
            // Starting from 20, 21 frames pass before input is read.
            messageWait--;
            if(messageWait<0) {
                messageWait=0;
                game.world.paused=true;
                setButtons(Game.buttons[0],Game.buttons[17]);
                if(!input.isPressed(1048576)) {if(!Game.isButtonPressed(17)) {return(true);} }
                mode3=3;
            }
        } else if(mode3==5) {
            setButtons(Game.buttons[0],Game.buttons[0]);
            // With no recipients, the sequence goes straight to the item check.
            if(recipients.size()<=0) {
                mode3=7;
            } else {
                // Skip grants every remaining amount at once.
                if(input.isPressed(1048576)) {
                    for(int i=0;i<recipientAmounts.length;i++) {
                        ((Card)recipients.elementAt(i)).gain(recipientAmounts[i]);
                    }
                    tickDivisor=3;mode3=6;return(true);
                }
                // Guards the division below: a divisor of 0 is reset to 3.
                if(tickDivisor==0) {tickDivisor=3;}
                // Same shrinking-divisor transfer as phase 1, over recipients with cursors[1] as
                // the index.
                if(cursors[1]<recipientAmounts.length) {
                    int v=(recipientAmounts[cursors[1]]/tickDivisor);
                    if(v==0) {
                        tickDivisor--;
                        if(tickDivisor>0) {
                            v=(recipientAmounts[cursors[1]]/tickDivisor);
                            recipientAmounts[cursors[1]]-=v;
                            ((Card)recipients.elementAt(cursors[1])).gain(v);
                        } else {
                            tickDivisor=1;
                            recipientAmounts[cursors[1]]--;
                            if(recipientAmounts[cursors[1]]>0) {
                                ((Card)recipients.elementAt(cursors[1])).gain(1);
                            } else {tickDivisor=3;recipientAmounts[cursors[1]]=0;cursors[1]++;}
                        }
                    } else {
                        recipientAmounts[cursors[1]]-=v;
                        ((Card)recipients.elementAt(cursors[1])).gain(v);
                    }
                } else {
                    mode3=6;
                }
            }
        } else if(mode3==6||mode3==9) {
            // Same confirm wait as phase 2, then on to the item check.
            setButtons(Game.buttons[0],Game.buttons[17]);
            game.world.paused=true;
            if(!input.isPressed(1048576)) {if(!Game.isButtonPressed(17)) {return(true);} }
            setButtons(Game.buttons[0],Game.buttons[0]);
            game.world.paused=false;
            mode3=7;
        } else if(mode3==7) {
            // An itemId of Integer.MIN_VALUE marks an actor with no item; any non-null actor still
            // holding one switches to phase 8.
            ActorSprite[] actors=game.world.layers[1].actors;
            if(actors!=null) {
                for(int i=0;i<actors.length;i++) {if(actors[i]!=null&&actors[i].itemId!=Integer.MIN_VALUE) {mode3=8;}}
            }
            if(mode3==7) {
                // No items left: mode is reset, the world resumes and finish()'s result is
                // returned, the only return here not fixed at true.
                mode=0;
                setButtons(Game.buttons[0],Game.buttons[0]);
                game.world.paused=false;
                return(finish());
            } else {
                // staggered start for each actor that still carries an item
                int count=0;
                // Non-null actors get timers 30, 60, 90 and so on in array order, including actors
                // without items; null slots keep 0.
                slotTimers=new int[actors.length];
                for(int i=0;i<slotTimers.length;i++) {
                    if(actors[i]!=null) {
                        slotTimers[i]=(count+1)*30;count++;
                    }
                }
            }
        } else if(mode3==8) {
            ActorSprite[] actors=game.world.layers[1].actors;
            for(int i=0;i<slotTimers.length;i++) {
                // A timer of 30 is 19 after 11 frames, which is below 20, so that actor starts
                // opening, with its frame reset only once.
                slotTimers[i]--;
                if(actors[i]!=null&&slotTimers[i]<20) {
                    if(!actors[i].opening) {actors[i].frame=0;}
                    actors[i].opening=true;
                }
                // On the last frame of animation set 10, the item is handed over once and itemId
                // is cleared.
                if(actors[i]!=null&&actors[i].frame==game.animations.sets[10].frameCount()-1) {
                    if(actors[i].itemId!=Integer.MIN_VALUE) {
                        game.addMessage(format("<0>を手に入れた",game.goods[actors[i].itemId].name));
                        game.goods[actors[i].itemId].add(1);
                        actors[i].itemId=Integer.MIN_VALUE;
                    }
                }
            }
            // Done only when every timer is at or below -10 and every non-null actor is empty and
            // on its last frame; with timers 30 and 60, at least 70 frames pass.
            boolean done=true;
            for(int i=0;i<actors.length;i++) {
                if(-10<slotTimers[i]) {done=false;}
                if(actors[i]!=null&&actors[i].itemId!=Integer.MIN_VALUE) {done=false;}
                if(actors[i]!=null&&actors[i].frame!=game.animations.sets[10].frameCount()-1) {done=false;}
            }
            // Phase 9 waits for confirmation like phase 6, after which phase 7 finds no items and
            // finishes.
            if(done) {mode3=9;}
        }
        return(true);
    }

}
