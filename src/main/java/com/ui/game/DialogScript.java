/*
 * Overhead speech bubble that plays a short byte script for an NPC. checkTrigger picks a trigger
 * and calls loadScript, which parses the script into per-segment records and sets state 1.
 * onPatrol then advances a tick timer through each segment's pauses, pages the text and applies
 * flag changes when a segment ends. renderBubble plays the bubble's open animation, then its hold
 * animation, and draws the text inside it. isPaused, charStart/charEnd and segIndex are the state
 * shared between these steps.
 */
package com.ui.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 头顶上的对话脚本,只会和主角对话的NPC.
 */
public class DialogScript extends Actor{
	/**
	 * Holds four strings per entry: segment index, flag id, operation, value. onPatrol parses them
	 * back when that segment finishes.
	 */
	private Vector eventList = new Vector();//对话结束时要修改的flag 每4项为一组
	int parsedCount = 0;//已解析的脚本指令数
	private byte[] script;
	/**
	 * The arrays are sized for three counted instructions per segment; pauses holds a pre-text and
	 * a post-text tick count per segment.
	 */
	private short[] segments;//共N个对话框,每个对话框使用5个数值记录信息.
	private int[] pauses;//每个对话的前.后停留时间

	private String text;
	private short[] layout;
	private short bubbleAnim;
	private short openAction;
	private short[] boxSize;
	private int markCount;
	private int segIndex;//当前显示的对话内容的索引
	private int segTimer;//控制显示的时间

	int scriptCursor = 0;//解读对话脚本的游标
	int scriptLength = 0;//脚本指令总数
	boolean isPaused = false;
	boolean isVisible = true;
	int segStart;
	int speakerId;
	int segMode;
	int segParam;
	int textId;

	private int linesPerBox = 2;
	private int charStart = 0;
	private int charEnd = 0;

	/**
	 * The argument's byte width comes from CGame.scriptArgSizes for this opcode and argument
	 * index, and the cursor moves past it.
	 */
	private int readVarInt(int type, int index) {
		byte argSize = CGame.scriptArgSizes[type][index];
		int ret = GameUtils.bytesToInt(script, scriptCursor, argSize);
		scriptCursor += argSize;
		return ret;
	}

	private void loadScript(byte[] s){
		script = s;
		parsedCount = 0;
		scriptCursor = 0;
		scriptLength = 0;
		// The first script byte is the instruction count. For example, 9 gives 3 segments, 15
		// segment shorts and 6 pause slots.
		scriptLength = script[scriptCursor++];

		segments = new short[(scriptLength/3)*5];
		pauses = new int[(scriptLength/3)*2];
		// Parsing must finish before loadSegment, which reads segments[segIndex].
		parseScript();
		loadSegment();
		markCount = layout.length/3;

		setState((short)1);
	}




	int textColor = 0x765608;
	int savedColor = 0;


	private boolean isInside(Hero p){//玩家是否在区域内
		short[] box = getBoundsBox();
		return GameUtils.isWithinBounds(p.attributes[8], p.attributes[9], box[0], box[1], box[2], box[3]);
	}

	private void parseScript(){
		int delayCount = 0;
		// n counts only non-0x10 instructions, because 0x10 undoes its increment. Every three
		// counted instructions therefore share segment (n-1)/3; for example, n of 4 to 6 gives
		// segment 1. A flag event attaches to the segment of the last counted instruction, and
		// (0-1)/3 truncates to 0.
		for(int n = 0;parsedCount<scriptLength;){
			parsedCount++;
			n++;
			switch(script[scriptCursor++]){
				case 0x10:{
					n--;
					int fid = readVarInt(0x10, 0);
					int ope = readVarInt(0x10, 1);
					int val = readVarInt(0x10, 2);
					if(fid >= 0) {
						eventList.addElement(String.valueOf((n-1)/3));//依次是作用在哪个对话上,要修改的flag,操作类型,值
						eventList.addElement(String.valueOf(fid));
						eventList.addElement(String.valueOf(ope));
						eventList.addElement(String.valueOf(val));
					}
				}break;
				// Delays alternate, with even-numbered ones filling the pre slot and odd ones the
				// post slot. They are divided by 70, so 1400 becomes 20 ticks.
				case 0x1a:int pauseTime = readVarInt(0x1a, 0);System.out.println(">>执行延时：pauseTime="+pauseTime);if(delayCount%2==0)pauses[(n-1)/3*2+0] = pauseTime/70;else pauses[(n-1)/3*2+1] = pauseTime/70;delayCount++;break;
				case 0x0a:segments[(n-1)/3*5+0] = (short)readVarInt(0x0a, 0);segments[(n-1)/3*5+1] = (short)readVarInt(0x0a, 1);segments[(n-1)/3*5+2] = (short)readVarInt(0x0a, 2);segments[(n-1)/3*5+3] = (short)readVarInt(0x0a, 3);segments[(n-1)/3*5+4] = (short)readVarInt(0x0a, 4);break;
				default:System.out.println("warning>>在头顶上的对话脚本中使用了不支持的脚本");break;
			}
		}
	}

	private void loadSegment(){
		isVisible = true;
		// isPaused makes drawTextBox play the open animation before any text is drawn.
		isPaused = true;
		segStart = segments[(segIndex)*5+0];
		speakerId = segments[(segIndex)*5+1];
		segMode = segments[(segIndex)*5+2];
		segParam = segments[(segIndex)*5+3];
		textId = segments[(segIndex)*5+4];

		text = CGame.getText(textId);
		layout = CGame.getTextLayout(textId);


		markCount = layout.length/3;

		charStart = 0;
		// The character window starts as the whole text; drawText shrinks charEnd to what fits.
		charEnd = text.length();
	}

	private boolean isHeroInside(){//返回主角是否在碰撞区域内
		return isInside(CGame.hero);
	}

	@Override
	public boolean checkTrigger(){
		// Only one trigger fires until triggered is cleared at the end of the dialog.
		if(triggered)return false;
		if(triggers!=null){
			// Trigger type 0 needs the hero inside and isRangedClass. Type 1 also needs key 16384
			// pressed. Type 5 needs the hero outside. Other types pass straight through.
			for(int n = this.nextTrigger;n<triggers.length;n++){
				byte[] currentAction = triggers[n];
				switch(currentAction[0]){
					case 0:if(!isHeroInside()||!CGame.hero.isRangedClass())continue;break;
					case 1:if(!Input.isPressed(16384)||!isHeroInside()||!CGame.hero.isRangedClass())continue;break;
					case 5:if(isHeroInside())continue;break;
				}
				lastHitCount = 1;
				if(!CGame.hasScript(this))continue;
				// nextTrigger wraps, so with 3 triggers, firing index 2 makes the next search
				// start at 0.
				nextTrigger = (short)((n + 1) % triggers.length);
				triggered = true;
				loadScript(triggerScripts[n]);
				return true;
			}
			nextTrigger = 0;
			return false;
		}else return true;
	}

	/**
	 * layoutTable holds triples of character index, code and argument. The method returns the
	 * index of the first character not drawn, which onPatrol uses as the next page start, or the
	 * text length once the last character is drawn.
	 */
	public int drawText(Graphics g,String txt,short[] layoutTable, int start, int end, int lines,short[] viewport, int outlineColor) {
		int viewX = viewport[0];
		int viewY = viewport[1] + 3;
		int lineCount = 0;
		g.setColor(textColor);
		for(int i=start; i<end; i++) {
			// 查找当前字符是否在layout表中
			boolean newLine = false;
			for(int j=0; j<markCount; j++) {
				if(i==layoutTable[j*3+0]) {
					switch(layoutTable[j*3+1]) {//0=换行,1=标记失效,2=设置字体样式,3=重置字体样式
						case 0:
							newLine = true;
							break;
						case 1:
							layoutTable[j*3+1] = -1;
							break;
						case 2:
							short color = layoutTable[j*3+2];
							g.setFont(CGame.getTextFont(color));
							g.setColor(CGame.getTextColor(color));
							CGame.setFontBI(g, g.getFont(), color);
							break;
						case 3:
							g.setFont(CGame.getTextFont(0));
							g.setColor(CGame.getTextColor(0));
							CGame.setFontBI(g, g.getFont(), 0);
							break;
						default:
							System.out.println("matchDialogSign():no match the dialog text sign = " + layoutTable[j*3+1]);
							break;
					}
					break;
				}
			}
			// 获得当前字符
			char c = txt.charAt(i);
			// 需要换行或超出右边框的另起一行，并且从最左边开始绘制
			if(newLine || viewX+g.getFont().charWidth(c) > viewport[0]+viewport[2]) {
				lineCount++;
				viewX = viewport[0];
				viewY += GameText.charHeight;
				if(lineCount >= lines) {
					// Setting end to i ends the loop after the continue, so i is returned as the
					// next page start. With linesPerBox 2, the second wrap ends the page.
					end = i;
					continue;
				}
			}
			// 绘制当前字符
			savedColor = g.getColor();
			// The outline is drawn at four one-pixel offsets; renderBubble passes -1, so no
			// outline is drawn there. Anchor 20 is TOP|LEFT.
			if(outlineColor >= 0) {
				// 先用描边色在四周描一个边，再绘制当前字符
				g.setColor(outlineColor);
				g.drawChar(c, viewX+1, viewY, 20);
				g.drawChar(c, viewX-1, viewY, 20);
				g.drawChar(c, viewX, viewY+1, 20);
				g.drawChar(c, viewX, viewY-1, 20);
			}
			g.setColor(savedColor);
			g.drawChar(c, viewX, viewY, 20);
			// 设置下一个字符的最左位置
			viewX += g.getFont().charWidth(c);
			if(i == txt.length()-1) {
				end = txt.length();
			}
		}
		return end;
	}
	@Override
	public void readState(DataInputStream dis)throws IOException{//从存档读入attributes
		attributes=(GameUtils.readShortArray(dis));
	}

	@Override
	public void writeState(DataOutputStream dos)throws IOException{
		// Dialog progress is reset before saving, so a restored dialog starts from the beginning
		// and only attributes are written.
		segIndex = 0;
		triggered = false;
		setState((short)0);
		segTimer = 0;
		isVisible = false;
		GameUtils.writeShortArray(attributes, dos);
	}

	public void renderBubble(Graphics g){
		// Drawn only in state 1, which loadScript sets, and only for a nonzero speaker.
		if(1 == attributes[3] && speakerId != 0){
			// speakerId 1 means the player; any other value indexes CGame.actors.
			Actor opener = (speakerId==1 ? CGame.hero : CGame.actors[speakerId]);
			if(opener==null)return;
			short ax = opener.attributes[8];
			short ay = opener.attributes[9];
			g.setColor(0);
			// The bubble is hidden while the opener has state flag 256 or is in state 3.
			if(isVisible && text!=null && !opener.hasStateFlag(256) && !(opener.attributes[3]==3) ) {
				drawTextBox(g,ax-Camera.getCameraX(),ay-Camera.getCameraY());
				if(isPaused)return;
				// The text area is centred on the opener, and its top sits at ay - 25 - height - 5
				// in screen space.
				charEnd = drawText(g, text,layout, charStart, charEnd, linesPerBox, new short[]{(short)(ax-Camera.getCameraX()-boxSize[2]/2),(short)(ay-Camera.getCameraY()-25-boxSize[3]-5),boxSize[2],boxSize[3]},-1);
			}
		}
	}


	@Override
	public void draw(Graphics g, int xShift, int yShift){

	}

	/** 绘制一帧并推进动画状态,状态回到起点时返回true
	 */
	public boolean draw(Graphics g,int index,short action,short[] frameState,int x,int y){
		Animation ani = CGame.animations[index];
		ani.drawFrame(g, action,frameState[0], x,y, false);
		ani.updateFrame(action, frameState);
		// frameState is [frame, step]; both 0 means the animation looped.
		return frameState[0] == 0 && frameState[1] == 0;
	}
	/**
	 * The bubble is animation attributes[6]: action attributes[7] opens it, the next action holds
	 * it open, and that frame's body box is the text area.
	 */
	@Override
	public void init(){
		// getBox's result is treated as left, top, right, bottom and stored as x, y, width,
		// height. For example, 10,5,90,40 becomes width 80 and height 35.
		stats = new int[24];
		bubbleAnim = attributes[6];
		openAction = attributes[7];
		short[] box = CGame.animations[bubbleAnim].getBox((byte)1, openAction+1, 0);
		boxSize = new short[]{box[0], box[1], (short)(box[2]-box[0]), (short)(box[3]-box[1])};
	}
	@Override
	public void onStateChanged(){}

	@Override
	public void onPatrol(){
		boolean nextSegment = false;
		// Runs once per tick. With pauses of 20 and 10, tick 21 shows the next page and resets the
		// timer if text remains. Otherwise ticks 21 to 30 hide the bubble, and tick 31 applies
		// flags and moves to the next segment.
		if(++segTimer > pauses[segIndex*2+0]){
			if(charEnd < text.length()){//文字未全部显示
				charStart = charEnd;
				charEnd = text.length();
				segTimer = 0;
			}else if(segTimer > pauses[segIndex*2+0]+pauses[segIndex*2+1]){//文字显示完成
				//修改当前对话对应的flag
				for(int i=0;i<eventList.size();i+=4){
					if(Integer.parseInt((String)eventList.elementAt((i)))!=segIndex)continue;
					int fid = Integer.parseInt((String)eventList.elementAt((i+1)));
					int op = Integer.parseInt((String)eventList.elementAt((i+2)));
					int val = Integer.parseInt((String)eventList.elementAt((i+3)));
					if(fid >= 0) {
						// Operation 1 sets the flag, 0 adds to it, and 2 stores a random value
						// below val.
						if(op == 1) {
							CGame.flags[fid] = (short)val;
						}else if(op == 0) {
							CGame.flags[fid] += (short)val;
						}else if(op == 2) {
							CGame.flags[fid] = (short)GameUtils.randomBelow(val);
						}
					}
					// Only the first event entry matching this segment is applied.
					break;
				}
				segTimer = 0;segIndex += 1;nextSegment = true;
			}else{
				isVisible = false;
			}
		}
		// After the last segment the dialog returns to state 0 and segment 0 is reloaded, ready
		// for the next trigger.
		if(segIndex >= segments.length/5){
			segIndex = 0;
			triggered = false;
			setState((short)0);
			segTimer = 0;
			isVisible = false;
			nextSegment = true;
		}
		if(nextSegment)loadSegment();
	}

	/**
	 * The open and hold animations keep separate frame states, so each one advances independently.
	 */
	short[] openFrameState = new short[2];
	short[] holdFrameState = new short[2];
	public void drawTextBox(Graphics g,int x,int y) {
		if(isPaused){
			if(draw(g, bubbleAnim, openAction,openFrameState,x,y))isPaused = false;
		}else {
			draw(g, bubbleAnim, (short)(openAction+1),holdFrameState,x,y);
		}
	}
}
