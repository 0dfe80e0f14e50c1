/*
 * Tracks which animations belong to which RenderNode and steps each one when update is called with
 * its node. addAnimation captures the node's current translation and rotation, then files the new
 * Animation in both maps. Once there is no parent or the parent has finished, and any delay has
 * run down, each update moves the node linearly from start to target by elapsed wall-clock time
 * and adds fixed rotation deltas. When the duration is reached it snaps to the target and restores
 * the starting rotation. Nothing in this class calls update, so callers must drive it repeatedly
 * with the matching node.
 */
package app.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationManager {

    public final String TAG = AnimationManager.class.getName();
    /**
     * Each animation maps back to its node here, and each node's list below holds its animations
     * in the order they were added.
     */
    public Map<Animation, RenderNode> objectsByAnimation = new HashMap<>();
    public Map<RenderNode, List<Animation>> animationsByObject = new HashMap<>();

    /**
     * One move of one node, driven entirely by update. Its start, delay and finish state live in
     * these public fields.
     */
    public class Animation
    {
        /**
         * When set, this animation stays unstarted until parent.finished is true, so animations
         * can be chained one after another.
         */
        public Animation parent;
        public boolean reverse = false;
        public boolean waitingOnParent = false;
        public boolean started;
        public boolean finished = false;
        public boolean delayStarted;
        public float originRotX,originRotY,originRotZ;
        public float elapsed;

       public long startTime;
        /**
         * Stays -1 until the first update that begins the delay countdown.
         */
        public long delayStartTime  = -1;
        /**
         * Milliseconds, kept as a float so elapsed / duration is a float division.
         */
        public float duration;
        /**
         * Milliseconds still to wait before starting; update counts this down in place.
         */
        public long delay;
        public float lastTime = 0;
        public float deltaRotX;
        public float deltaRotY;
        public float deltaRotZ;
        public float startX;
        public float startY;
        public float startZ;
        public float targetX;
        public float targetY;
        public float targetZ;
        public String label = "NOP";

        /**
         * Start translation and rotation are read from node now, so moving the node before the
         * animation starts does not change where it begins, except in the parent case handled in
         * update.
         */
        public Animation(RenderNode node, boolean wait, boolean hide, float radius, long delay, long duration, float tX, float tY, float tZ, float dRX, float dRY, float dRZ)
        {
            this.reverse = hide;
            this.duration = duration;
            this.delay = delay;
            targetX = tX;
            targetY = tY;
            targetZ = tZ;
            deltaRotX = dRX;
            deltaRotY = dRY;
            deltaRotZ = dRZ;
            startX = node.getTranslateX();
            startY = node.getTranslateY();
            startZ = node.getTranslateZ();
            originRotX = node.rotationX;
            originRotY = node.rotationY;
            originRotZ = node.rotationZ;
        }

        public void update(RenderNode object)
        {
            if (finished) return;
            if (started)
            {
                // waitingOnParent is set while the animation was unstarted, so with a parent the
                // start point is re-read on the first running step: the move begins where the
                // parent left the node rather than where it was when this animation was created.
                if ((waitingOnParent) && parent != null)
                {
                    startX = object.getPosition()[0];
                    startY = object.getPosition()[1];
                    startZ = object.getPosition()[2];

                    waitingOnParent = false;
                }
                this.elapsed = System.currentTimeMillis() - startTime;
               lastTime = System.currentTimeMillis();
                // progress is elapsed/duration, so it goes from 0 to 1 over duration, e.g. 0.5
                // after 500 ms of a 1000 ms duration. A zero duration ends on the first step.
                float progress = elapsed / duration;
                if (progress < 1.0f)
                {
                    //current rotX
                    float nX = object.rotationX;
                    float nY = object.rotationY;
                    float nZ = object.rotationZ;
                    //add the deltas
                    nX += deltaRotX;
                    nY += deltaRotY;
                    nZ += deltaRotZ;
                    // Wrapping jumps to the other end instead of taking the remainder: 359 + 5 =
                    // 364 becomes 0, not 4, and -2 becomes 360.
                    if (nX < 0) nX = 360f;
                    if (nX > 360f) nX =0f ;

                    if (nY < 0) nY = 360f;
                    if (nY > 360f) nY =0f ;

                    if (nZ < 0) nZ = 360f;
                    if (nZ > 360f) nZ = 0f;
                    object.setRotation(nX, nY, nZ);

                    // Linear interpolation: with startX 0, targetX 10 and progress 0.25, x is 2.5.
                    float x = this.startX + (this.targetX - this.startX) * progress;
                    float y = this.startY + ((this.targetY - this.startY) * progress);
                    float z = this.startZ + ((this.targetZ - this.startZ) * progress);
                    if (object instanceof BaseModelRenderer) {
                        ((BaseModelRenderer) object).setTranslation(x, y, z);
                    }
                    else
                    {
                        object.setTranslation(x,y,z);
                    }
                }
                else {
                    // The node is placed at its target, the rotation captured at construction is
                    // restored, and finished stops all later updates.
                    this.finished = true;
                    this.started = false;
                    this.elapsed = 0;
                    object.setTranslation(targetX, targetY, targetZ);
                    object.setRotation(originRotX, originRotY, originRotZ);
                }
            }
            else
            {
                // Each call in this state sets waitingOnParent, which the running branch uses to
                // re-read the start position.
                if (parent == null || parent.finished)
                {
                   waitingOnParent = true;
                    // The first call only records delayStartTime. Later calls subtract the time
                    // since the previous call. With delay 300 and calls at 0, 200 and 350 ms,
                    // delay becomes 100 and then -50, and the fourth call starts the animation.
                    if (delay > 0)
                    {
                        if (delayStarted)  {
                            long now = System.currentTimeMillis();
                            delay = delay-(now-delayStartTime);
                            delayStartTime = now;
                            return;
                        }
                        delayStartTime = System.currentTimeMillis();

                        delayStarted = true;
                        return;
                    }
                    // Clears any negative leftover from the countdown.
                    delay = 0;
                    this.startTime = System.currentTimeMillis();
                    this.lastTime = startTime;
                    this.started = true;
                }

            }
        }
    }
  /**
   * offset becomes the animation's delay in milliseconds. The start position is taken from node at
   * this moment, not when the animation begins.
   */
  public   Animation addAnimation(RenderNode node, boolean hide, float radius, long offset, long duration, float targetX, float targetY, float targetZ, float deltaRX, float deltaRY, float deltaRZ)
  {

      float currentX = node.getTranslateX();
      boolean moving = currentX != targetX | node.getTranslateX() != targetX;
      boolean movingX = node.getTranslateX() != targetX;
      Animation animation = new Animation(node, moving | movingX, hide, radius, offset, duration, targetX, targetY, targetZ, deltaRX, deltaRY, deltaRZ);
      // A node's list is created on its first animation, and later ones are appended.
      if (!animationsByObject.containsKey(node))
      {
         List<Animation> animations = new ArrayList<>();
         animations.add(animation);
         animationsByObject.put(node,animations);
      }
      else
      {
         animationsByObject.get(node).add(animation);
      }
      // Animation does not override equals or hashCode, so each instance is a separate key even
      // when its values match another's.
      objectsByAnimation.put(animation,node);
      Log.d(TAG,"animation added :"+node);

      return animation;
  }

}
