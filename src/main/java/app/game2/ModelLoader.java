/*
 * Builds the letter renderers and the volcano scene during construction, storing the letter
 * renderers in drawers keyed by uppercase character. Depending on letterModels, letters come
 * either from per-letter OBJ meshes or from COLLADA contour files that also cover digits. Both
 * paths go through MeshDrawerFactory and wrap the meshes in a renderer. loadCollada is the shared
 * COLLADA path and returns the meshes, the document and a mesh-id-to-texture map. placeMesh
 * positions a mesh by updating its model matrix.
 */
package app.game2;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.Matrix;
import android.util.Log;

import common.util.OneBasedCode;
import app.game.ColorPalette;
import app.gl.loader.TextureLoader;
import app.model.BaseModelRenderer;
import app.model.ModelBatchRenderer;
import app.model.ModelRenderer;
import app.core.main.data.ActivityHelper;
import app.engine.core.graphics.model3d.drawer.MeshDrawer;
import app.engine.core.graphics.model3d.drawer.MeshDrawerFactory;
import app.engine.core.graphics.model3d.io.ColladaDocument;
import app.engine.core.graphics.model3d.io.ColladaLoader;
import app.engine.core.graphics.model3d.io.MeshLoader;
import app.engine.core.graphics.model3d.objects.Mesh;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import maya.org.lettris.R;

/** 
 * Loads the letter models and the volcano scene and wraps them in renderers.
 **/
public class ModelLoader {

	public static final String TAG = ModelLoader.class.getName();
	/**
	 * Maps each uppercase letter, plus digits in contour mode, to its renderer; characters whose
	 * contour file fails to load get no entry.
	 */
	public HashMap<Character,BaseModelRenderer> drawers = new HashMap<Character,BaseModelRenderer>();
	public String modelDir = "models";
	public String contourDir = "models/DAE/contour";
	public Context context;
	public GL10 gl;
	public TextureLoader textureLoader;
	public float[] lightPositionColor = new float[]{0.8f,0.8f,0.8f}; 
	public MeshDrawerFactory drawerFactory;
	float[] worldmatrix = new float[16];
	public boolean ready = false;

	/**
	 * Groups the meshes loaded from one COLLADA file with their document and, once loadCollada
	 * fills it, a map from mesh id to texture id.
	 */
	public class ModelSet {
		public List<Mesh> meshes = new ArrayList<Mesh>();
		public ColladaDocument colladaDocument;
		public HashMap<String,Integer> textures;
		public ModelSet(List<Mesh> lst,ColladaDocument doc){
			meshes = lst;
			this.colladaDocument = doc;
		}
	}
	
	public ModelSet volcanModel;
	
	public ModelLoader(Context context,TextureLoader loader, int letterModels,float scale){
		Matrix.setIdentityM(worldmatrix, 0);
		ready = false;
		textureLoader = loader;
		this.context = context;
		// Assets are provided only when the context is an Activity; any other context just logs a
		// warning.
		if ( this.context instanceof Activity )
			ActivityHelper.provideAssets((Activity) this.context);
		else
			Log.w(TAG, "Can't provide assets");
		if ( drawers == null )
			drawers = new HashMap<Character,BaseModelRenderer>();
		this.gl = gl;
		AssetManager mgr = this.context.getAssets();
		String[] lst = new String[0];
		

		try {
			lst = mgr.list("models");
		} catch (IOException e2) {
			Log.e(TAG, "Exception : " + e2);
			e2.printStackTrace();
		}

		
		drawerFactory = null;
		// drawerFactory stays null if construction throws; both exception types are only printed.
		try {
			drawerFactory = new MeshDrawerFactory(context);
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// A nonzero ordinal selects OBJ models for A to Z; zero selects contour DAE models for A
		// to Z and 0 to 9.
		if ( OneBasedCode.ordinal( letterModels ) != 0 ){
			String letters = "abcdefghijklmnopqrstuvwxyz";


			letters = letters.toUpperCase();
			for ( char c : letters.toCharArray() ){

				String dir = modelDir.isEmpty() ? "" : modelDir + "/";

				// For A this gives dir models/, loader path models/A.obj and URI path
				// assets/models/A.obj.
				String assetPath = "assets/" + dir + c + ".obj";
				Uri argUri = Uri.fromFile( new File( assetPath ) );

				Mesh mesh = MeshLoader.load( context , dir + c + ".obj" , argUri );
				mesh.setScale(0.5f);
				mesh.prepareVertices();
				mesh.prepareNormals();
				mesh.prepareTextures();
				MeshDrawer drawer = (MeshDrawer) drawerFactory.createDrawer(mesh, true, true, true);
				ModelRenderer objectDrawer = new ModelRenderer(this.context,mesh, drawer);
				drawers.put(c,objectDrawer);

			}
		} else {
			String letters = "abcdefghijklmnopqrstuvwxyz0123456789";


			letters = letters.toUpperCase();
			for ( char c : letters.toCharArray() ){

				BaseModelRenderer objectDrawer = createLetterDrawer(c, 1);
				// Null means the contour file had no usable mesh, so that character is skipped.
				if (objectDrawer == null) continue;
				((ModelBatchRenderer)objectDrawer).colorWeights = ColorPalette.weightsFor( c );
				drawers.put(c,objectDrawer);

			}
		}


		
		// Volcano meshes are scaled by 18 and positioned at z = -28.
		volcanModel = loadCollada("models/volcan3.dae");
		ready = true;
		{
			volcanModel.meshes.get(0).applyScale(18);
			for ( Mesh m : volcanModel.meshes ){
				m.applyScale(18);
			}
			float[] pos = new float[]{0,0,-28f};
			float x = pos[0];
			float y = pos[1];
			float z = pos[2];
			// ready was set true just above, so this branch runs and only the first mesh is
			// positioned; the per-mesh loop would run only if ready were false.
			if ( ready ){
				placeMesh( volcanModel.meshes.get(0),x,y,z);
			} else {
				for ( Mesh m : volcanModel.meshes ){
					placeMesh( m,x,y,z);
				}
			}
			
		}
	
		
	}

	/**
	 * Loads a contour file such as models/DAE/contour/A.dae and returns null when loading gave no
	 * set or no meshes, since the catch covers both cases; only the first mesh is prepared, but
	 * every mesh is scaled.
	 */
	public BaseModelRenderer createLetterDrawer( char c, float scale ){

		String path = contourDir.isEmpty() ? "" : contourDir + "/";
		path += "" + c + ".dae";
		
		ModelSet set = loadCollada(path);
		Mesh m = null;
		try {
			 m = set.meshes.get(0);
		} catch (Exception e) {
			Log.e(TAG, "error loding DAE mesh : " + path);
			return null;
		}
		m.prepareVertices();
		m.prepareNormals();
		m.prepareTextures();

		for ( Mesh mesh : set.meshes ){
			mesh.applyScale(scale);
		}
		return new ModelBatchRenderer(context, set.meshes, set.colladaDocument, drawerFactory );
	}

	/**
	 * Loads one mesh from an asset path at half scale; returns null for a null path, or when the
	 * factory gives no drawer, after logging the current stack.
	 */
	public BaseModelRenderer loadDrawer( String path){
		BaseModelRenderer result = null;
		if ( path != null ){
			String dir = modelDir;
			if ( !dir.isEmpty() )
				dir += "/";
			String assetPath = "assets/" + path;
			Uri argUri = Uri.fromFile( new File( assetPath ) );
			Mesh mesh = MeshLoader.load( context , path , argUri );
			mesh.setScale(0.5f);
			mesh.prepareVertices();
			mesh.prepareNormals();
			mesh.prepareTextures();  
			MeshDrawer drawer = (MeshDrawer) drawerFactory.createDrawer(mesh, true, true, true);
			if (drawer == null) {
				Log.e(TAG," Drawer null stack trace : ");
				StackTraceElement[] array = Thread.currentThread().getStackTrace();
				for ( StackTraceElement elt : array )
					Log.e(TAG, elt.toString());
				return null;
			}
			result = new ModelRenderer(context,mesh, drawer);

		}
		return result;

	}

	/**
	 * ColladaLoader.load returns the document at index 0 and the mesh list at index 1, and a first
	 * entry that is not a document yields null; each successful load is cached before textures are
	 * resolved.
	 */
	public ModelSet  loadCollada(String path){
		List<Mesh> result = new ArrayList<Mesh>();
		ModelSet set = null;
		try {
			Object[] res = ColladaLoader.load( this.context , path );
			@SuppressWarnings("unchecked")
			List<Mesh> lst = (List<Mesh>) res[1];
			Object obj = res[0];

			if ( obj instanceof ColladaDocument ){
				ColladaDocument doc = (ColladaDocument) obj;
				set = new ModelSet(lst,doc);
				ColladaLoader.cache(context, path, lst, doc);
				HashMap<String,Integer> textureMap = new HashMap<String,Integer>();
				for ( Mesh mesh : lst ){
					// Only meshes that lack a texture but name a path get one, loaded under key
					// animTexture plus the mesh id from the same drawable resource, unscaled in
					// ARGB_8888.
					if ( mesh.texture == null && mesh.texturePath != null ){
						Log.i(TAG, "Loading texture... " + mesh.texturePath );
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inDither = true;
						opts.inScaled = false;
						opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
						int texid = textureLoader.loadTextureWithOptions( "animTexture" + mesh.id , R.drawable.buttons2 , opts);
						textureMap.put(mesh.id, texid);
					}
					
				}
				set.textures = textureMap;

				result = lst;
				return set;
			}
			return null;

		} catch (MalformedURLException e) {
			Log.e(TAG, "loadCollada malformed URI : " + e.getLocalizedMessage() );
		} catch (IOException e) {
			Log.e(TAG, "loadCollada ioe  exception: " + e.getLocalizedMessage() );
		}
		// Reached only after an exception: returns null if the load itself failed, or the set
		// built so far if a later step threw.
		return set;
	}
	
	/**
	 * Sets a new position array before updateModelMatrix, so the matrix reflects the new position.
	 */
	public void placeMesh(Mesh m,float x,float y,float z){
		m.position = new float[]{x,y,z};
		m.updateModelMatrix();
		
	}

}
