/*
 * Shadows Camera for the tests. The first getParameters call on a camera merges the static test
 * values into its parameters, autoFocus throws while focusFails is set, and setParameters records
 * what the app applied. The static fields are shared by every camera, so a test that changes
 * values or focusFails affects all cameras opened afterwards until it sets them back.
 */
package jp.peldero.silentcamerafree;

import android.hardware.Camera;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The test's camera: Robolectric's, with the values a test gives added to its parameters. */
@Implements(Camera.class)
public class TestCamera extends ShadowCamera {
	/**
	 * Four zoom ratios in percent give zoom indices 0 to 3, which is why max-zoom is 3.
	 */
	static final String DEFAULT_VALUES = "zoom-ratios=100,150,200,300;max-zoom=3;zoom-supported=true";
	static String values = DEFAULT_VALUES;
	/** When set, autoFocus fails as a camera that cannot focus now does. */
	static boolean focusFails;

	/**
	 * Marks that the test values were merged, so the merge happens on the first getParameters call
	 * only.
	 */
	private boolean given;
	/** The parameters the app last gave its camera (setParameters), flattened. */
	String applied = "";

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		if (!given) {
			given = true;
			// The test values come after the shadow's own, so unflatten lets a test value replace
			// a default with the same key.
			parameters.unflatten(parameters.flatten() + ";" + values);
		}
		return parameters;
	}

	@Implementation
	@Override
	protected void autoFocus(Camera.AutoFocusCallback callback) {
		if (focusFails) {
			throw new RuntimeException("autoFocus failed");
		}
		super.autoFocus(callback);
	}

	@Implementation
	@Override
	protected void setParameters(Camera.Parameters parameters) {
		// Wrapped in semicolons so a test can look for a whole entry such as ";zoom=2;" with
		// contains and not match a longer key ending the same way.
		applied = ";" + parameters.flatten() + ";";
		super.setParameters(parameters);
	}
}
