/*
 * Draws a list of meshes, posing animated ones from their key frames on the system clock. On the
 * first draw of an animation, each key frame is filled with interpolated transforms for joints
 * missing from it. Every later draw finds the two frames around the current time and builds one
 * matrix per joint. It then applies the pose to the joint tree. Each mesh is drawn with a shader
 * program chosen from its features: animation, normals, texture and per-vertex colours. Programs
 * are built on first use and cached in the shared factory. Texture ids and colour weights are
 * passed to the drawer with the matrices.
 */
package app.model;

import android.content.Context;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import app.engine.core.graphics.model3d.animation.AnimatedRenderable;
import app.engine.core.graphics.model3d.animation.AnimationData;
import app.engine.core.graphics.model3d.animation.KeyFrame;
import app.engine.core.graphics.model3d.animation.KeyTransform;
import app.engine.core.graphics.model3d.animation.PoseCalculator;
import app.engine.core.graphics.model3d.drawer.MeshDrawer;
import app.engine.core.graphics.model3d.drawer.MeshDrawerFactory;
import app.engine.core.graphics.model3d.io.ColladaDocument;
import app.engine.core.graphics.model3d.math.Quaternion;
import app.engine.core.graphics.model3d.objects.Mesh;
import app.engine.core.graphics.model3d.transform.Transform;

public class ModelBatchRenderer extends BaseModelRenderer {
	public List<Mesh> models = new ArrayList<>();
	public Map<String, Integer> textureIds = new HashMap<>();
	public MeshDrawerFactory shaderFactory;

	public boolean animationEnabled = true;
	public PoseCalculator poseCalculator = new PoseCalculator();
	public boolean singleModel = false;
	/**
	 * Starts at -1 so the first animate call with a non-negative progress is never skipped.
	 */
	public float lastProgress = -1;

	/**
	 * Color weights handed to the drawers.
	 */
	public float[] colorWeights = null;

	public ModelBatchRenderer(Context context, List<Mesh> models, ColladaDocument document, MeshDrawerFactory shaderFactory) {
		super(context);
		this.models = models;
		this.shaderFactory = shaderFactory;
	}

	@Override
	public float[] getPosition() {
		// Reads the first mesh, so the list must hold at least one mesh here and in setScale and
		// single-model rotation.
		if (models != null) {
			return new float[]{models.get(0).getPositionX(), models.get(0).getPositionY(), models.get(0).getPositionZ()};
		}
		return super.getPosition();
	}

	@Override
	public void animate(boolean cont, float t) {
		if (t == lastProgress) {
			return;
		}
		if (cont) {
			models.get(0).animate(t);
		}
		for (Mesh m : models) {
			m.animate(t);
		}
		lastProgress = t;
	}

	@Override
	public void draw(javax.microedition.khronos.opengles.GL10 unused, float[] viewMatrix, float[] projectionMatrix, int program, float[] cameraPosition) {
		for (int m = 0; m < models.size(); m++) {
			Mesh mesh = models.get(m);

			// Update the animation pose
			if (animationEnabled && mesh instanceof AnimatedRenderable) {
				AnimatedRenderable animated = (AnimatedRenderable) mesh;
				AnimationData animation = animated.animation;
				if (animation != null) {
					// Runs once per animation data object; afterwards every joint present in a
					// frame is also present in the frame after it, which the lookup of
					// nextTransform further down depends on.
					if (!animation.initialized) {
						KeyFrame[] keyFrames = animation.keyFrames;
						Log.i("Animator", "Initializing " + animated.id + ". " + keyFrames.length + " key frames...");
						int next;
						for (int k = 0; k < keyFrames.length; k = next) {
							next = k + 1;
							// The index wraps, so the last frame's following frame is frame 0.
							int nextIndex = next % keyFrames.length;
							KeyFrame current = keyFrames[k];
							KeyFrame following = keyFrames[nextIndex];
							// Fill in transforms missing from the following key frame
							for (Map.Entry<String, KeyTransform> entry : current.transforms.entrySet()) {
								String key = entry.getKey();
								if (following.transforms.containsKey(key)) {
									continue;
								}
								KeyTransform previousTransform = current.transforms.get(key);
								// Searches forward, wrapping, for the next frame holding this
								// joint; it ends at the latest on current, which has the key. A
								// frame reached by wrapping lies one animation length later.
								int search = (nextIndex + 1) % keyFrames.length;
								KeyFrame found;
								KeyTransform nextTransform;
								do {
									found = keyFrames[search];
									nextTransform = found.transforms.get(key);
									search++;
									search %= keyFrames.length;
								} while (nextTransform == null);
								// When the following frame is frame 0, its time is moved one
								// length later. For example, with length 2, current at 1.5,
								// following at 0 and the found frame at 0.5: time becomes 2 and
								// foundTime 2.5. The progression is then (2 - 1.5) / (2.5 - 1.5) =
								// 0.5.
								float time = poseCalculator.animationTime = following.timeStamp;
								if (nextIndex == 0) time += animation.length;
								float foundTime = found.timeStamp <= current.timeStamp ? found.timeStamp + animation.length : found.timeStamp;
								float progression = (time - current.timeStamp) / (foundTime - current.timeStamp);
								float[] position = KeyTransform.interpolate(previousTransform.position, nextTransform.position, progression);
								Quaternion rotation = Quaternion.interpolate(previousTransform.rotation, nextTransform.rotation, progression);
								KeyTransform missing = new KeyTransform(position, rotation);
								following.transforms.put(key, missing);
								Log.i("Animator", "Added missing key transform for " + key);
							}
						}
						animated.animation.initialized = true;
						Log.i("Animator", "Initialized " + animated.id + ". " + keyFrames.length + " key frames");
					}
					// Uses seconds since boot, then wraps them into one animation length: at 7.5 s
					// with length 2 the pose time is 1.5.
					float time = poseCalculator.animationTime = SystemClock.uptimeMillis() / 1000.0F * 1.0F;
					poseCalculator.animationTime = time % animation.length;
					KeyFrame[] frames = animation.keyFrames;
					KeyFrame previousFrame = frames[0];
					KeyFrame nextFrame = frames[0];
					// previousFrame ends as the last frame at or before the time, nextFrame as the
					// first frame after it; past the last frame both are the last, whose pose is held.
					for (int k = 1; k < frames.length; k++) {
						nextFrame = frames[k];
						if (nextFrame.timeStamp > poseCalculator.animationTime) {
							break;
						}
						previousFrame = frames[k];
					}
					// With frames at 0, 1 and 2 and time 1.5, previousFrame is at 1 and nextFrame
					// at 2, giving (1.5 - 1) / (2 - 1) = 0.5. The same frame on both sides gives
					// 0.
					float progression = nextFrame == previousFrame ? 0 : (poseCalculator.animationTime - previousFrame.timeStamp) / (nextFrame.timeStamp - previousFrame.timeStamp);
					Map<String, float[]> pose = new HashMap<>();
					for (String name : previousFrame.transforms.keySet()) {
						KeyTransform transform = previousFrame.transforms.get(name);
						// At zero progression the frame's precomputed matrix is used as is, or a
						// new translate-then-rotate matrix is built when it has none.
						if (Math.signum(progression) == 0.0F) {
							float[] matrix = transform.matrix;
							if (matrix == null) {
								matrix = new float[16];
								Matrix.setIdentityM(matrix, 0);
								float[] position = transform.position;
								Matrix.translateM(matrix, 0, position[0], position[1], position[2]);
								Quaternion rotation = transform.rotation;
								float[] rotationMatrix = new float[16];
								rotation.toRotationMatrix(rotationMatrix);
								Matrix.multiplyMM(matrix, 0, matrix, 0, rotationMatrix, 0);
							}
							pose.put(name, matrix);
						} else {
							// Per-joint matrices live in the calculator's cache and are
							// overwritten on each draw, so the pose map holds those shared arrays
							// rather than copies.
							float[] matrix = poseCalculator.cache.get(name);
							if (matrix == null) {
								matrix = new float[16];
								poseCalculator.cache.put(name, matrix);
							}
							// One scratch rotation matrix under a fixed key is reused for every
							// joint in this loop.
							float[] rotationMatrix = poseCalculator.cache.get("___rotation___interpolation___");
							if (rotationMatrix == null) {
								rotationMatrix = new float[16];
								poseCalculator.cache.put("___rotation___interpolation___", rotationMatrix);
							}
							// Found because the initialization pass copied every key of previousFrame
							// into the frame after it.
							KeyTransform nextTransform = nextFrame.transforms.get(name);
							float[] position = KeyTransform.interpolate(transform.position, nextTransform.position, progression);
							Quaternion rotation = Quaternion.interpolate(transform.rotation, nextTransform.rotation, progression);
							Matrix.setIdentityM(matrix, 0);
							Matrix.translateM(matrix, 0, position[0], position[1], position[2]);
							rotation.toRotationMatrix(rotationMatrix);
							Matrix.multiplyMM(matrix, 0, matrix, 0, rotationMatrix, 0);
							pose.put(name, matrix);
						}
					}
					// The collected joint matrices are handed to the calculator starting from the
					// mesh's root joint and the calculator's parent transform.
					poseCalculator.applyPoseToJoints(pose, animated.rootJoint, poseCalculator.parentTransform, 0);
				}
			}

			// Pick the drawer matching the mesh's features
			boolean isAnimated = mesh instanceof AnimatedRenderable && ((AnimatedRenderable) mesh).animation != null;
			boolean isLighted = mesh.normals != null || mesh.normalsBuffer != null;
			boolean isTextured = mesh.textureData != null && mesh.textureCoordsBuffer != null;
			boolean isColoured = mesh.colorsBuffer != null;
			String shaderId = "shader_" + (isAnimated ? "anim_" : "") + (isLighted ? "light_" : "")
					+ (isTextured ? "texture_" : "") + (isColoured ? "colors_" : "");
			MeshDrawer drawer = shaderFactory.drawers.get(shaderId);
			if (drawer == null) {
				String vertexShaderCode = shaderFactory.shaderSources.get(shaderId + "vert");
				String fragmentShaderCode = shaderFactory.shaderSources.get(shaderId + "frag");
				if (vertexShaderCode != null && fragmentShaderCode != null) {
					// gl_PointSize is inserted only when the vertex source contains the exact text
					// void main(){; any other spelling leaves the source unchanged.
					String pointSizeShaderCode = vertexShaderCode.replace("void main(){", "void main(){\n\tgl_PointSize = 5.0;");
					drawer = MeshDrawer.create(shaderId, pointSizeShaderCode, fragmentShaderCode);
					// The program is stored in the factory, so other renderers sharing the factory
					// reuse it.
					shaderFactory.drawers.put(shaderId, drawer);
				} else {
					Log.e("DrawerFactory", "Shaders not found for " + shaderId);
					// With no sources the drawer stays null, so the draw call below throws, the
					// catch logs it, and only this mesh is skipped.
					drawer = null;
				}
			}
			try {
				if (mesh.textureData != null) {
					Log.i("ModelRenderer", "texture = '" + mesh.textureFile + "'...");
				}
				// Texture ids are keyed by mesh id; a mesh without an entry gets -1.
				Integer textureId = textureIds.get(mesh.id);
				if (textureId == null) {
					// -1 binds no texture.
					textureId = -1;
				}
				drawer.draw(mesh, projectionMatrix, viewMatrix, textureId, cameraPosition, colorWeights);
			} catch (Exception e) {
				Log.e("Lettre3D ModelRenderer", "There was a problem rendering the object '" + mesh.id + "':" + e.getMessage(), e);
			}
		}
	}

	/**
	 * Rotation on all axes.
	 *
	 * @param newRotationX New rotation on X axis.
	 * @param newRotationY New rotation on Y axis.
	 * @param newRotationZ New rotation on Z axis.
	 */
	@Override
	public void setRotation(float newRotationX, float newRotationY, float newRotationZ) {
		rotationX = newRotationX;
		rotationY = newRotationY;
		rotationZ = newRotationZ;

		// In single-model mode only the first mesh is rotated; the stored angles still change.
		if (singleModel) {
			applyTransform(models.get(0), rotationX, rotationY, rotationZ);
		} else {
			for (Mesh entry : models) {
				applyTransform(entry, rotationX, rotationY, rotationZ);
			}
		}
	}

	public void applyTransform(Mesh mesh, float newRotationX, float newRotationY, float newRotationZ) {
		// Each call replaces the rotation array and rebuilds the mesh's model matrix from it.
		mesh.rotation = new float[]{newRotationX, newRotationY, newRotationZ};
		mesh.updateModelMatrix();
	}

	@Override
	public void setScale(float width, float height, float depth) {
		scaleX = width;
		scaleY = height;
		scaleZ = depth;

		// Scale goes only to the first mesh and replaces its whole Transform with one that holds
		// just this scale.
		Transform t = new Transform();
		t.setScale(width, height, depth);
		if (models != null) {
			models.get(0).transform = t;
			models.get(0).updateModelMatrix();
		}
	}

	/**
	 * Translation.
	 *
	 * @param newTranslationX New translation on X axis.
	 * @param newTranslationY New translation on Y axis.
	 * @param newTranslationZ New translation on Z axis.
	 */
	@Override
	public void setTranslation(float newTranslationX, float newTranslationY, float newTranslationZ) {
		translateX = newTranslationX;
		translateY = newTranslationY;
		translateZ = newTranslationZ;

		// Every mesh gets the same position, each in its own new array, followed by a matrix
		// rebuild.
		for (Mesh mesh : models) {
			mesh.position = new float[]{translateX, translateY, translateZ};
			mesh.updateModelMatrix();
		}
	}

	@Override
	public void setSingleModel(boolean singleModel) {
		this.singleModel = singleModel;
	}

	@Override
	public void setColorWeights(float[] colorWeights) {
		this.colorWeights = colorWeights;
	}
}
