// Stand-in for the cocos2d engine's CCNode: a tree node with position, rotation, visibility,
// scheduled update callbacks and actions, entered and exited with the scene that holds it.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.UpdateCallback;
import org.cocos2d.actions.base.CCFollow;
import org.cocos2d.types.CGPoint;

public class CCNode {
	private final ArrayList<CCNode> children = new ArrayList<CCNode>();
	private CCNode parent;
	private final CGPoint position = new CGPoint();
	private float rotation;
	private boolean visible = true;
	private boolean running;
	private final ArrayList<UpdateCallback> callbacks = new ArrayList<UpdateCallback>();
	private final ArrayList<CCFollow> actions = new ArrayList<CCFollow>();

	public void addChild(CCNode child) {
		children.add(child);
		child.parent = this;
		if (running)
			child.onEnter();
	}

	/** Does nothing when the node is not a child of this one. */
	public void removeChild(CCNode child, boolean cleanup) {
		if (!children.remove(child))
			return;
		if (child.running)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent = null;
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : getChildren())
			removeChild(child, cleanup);
	}

	/** A copy, so callers may add or remove children while walking it. */
	public List<CCNode> getChildren() {
		return new ArrayList<CCNode>(children);
	}

	public CCNode getParent() {
		return parent;
	}

	public void setPosition(CGPoint pos) {
		setPosition(pos.x, pos.y);
	}

	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
	}

	public CGPoint getPosition() {
		return CGPoint.make(position.x, position.y);
	}

	/**
	 * Only stored, since nothing is drawn; cocos2d draws the node and its children turned
	 * clockwise by this many degrees.
	 */
	public void setRotation(float degrees) {
		rotation = degrees;
	}


	/**
	 * Only stored, since nothing is drawn; cocos2d skips drawing a hidden node and its children.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}


	public boolean isRunning() {
		return running;
	}

	public void onEnter() {
		running = true;
		for (CCNode child : getChildren())
			child.onEnter();
	}

	public void onExit() {
		for (CCNode child : getChildren())
			child.onExit();
		running = false;
	}

	/** Drops the callbacks and actions of this node and of its children. */
	public void cleanup() {
		callbacks.clear();
		actions.clear();
		for (CCNode child : getChildren())
			child.cleanup();
	}

	public void schedule(UpdateCallback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void unschedule(UpdateCallback callback) {
		callbacks.remove(callback);
	}

	public void runAction(CCFollow action) {
		action.startWithTarget(this);
		actions.add(action);
	}

	/**
	 * One frame for this running node and its children: scheduled callbacks first, then actions.
	 * A callback unscheduled earlier in the same frame is not called.
	 */
	void frame(float dt) {
		if (!running)
			return;
		for (UpdateCallback callback : new ArrayList<UpdateCallback>(callbacks)) {
			if (running && callbacks.contains(callback))
				callback.update(dt);
		}
		for (CCFollow action : new ArrayList<CCFollow>(actions)) {
			if (running)
				action.step(dt);
		}
		for (CCNode child : getChildren())
			child.frame(dt);
	}
}
