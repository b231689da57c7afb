package com.belritra.recognition;

/**
 * Stands in for the barcode SDK's link between its recognition context and the settings applied
 * to it.
 */
public class RecognitionWrapper {

	public static final int ORIENTATION_UNKNOWN = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;
	public static final int ORIENTATION_LANDSCAPE_LEFT = 3;
	public static final int ORIENTATION_LANDSCAPE_RIGHT = 4;

	private final RecognitionContext context;

	private RecognitionWrapper(RecognitionContext context) {
		this.context = context;
	}

	public static RecognitionWrapper create(RecognitionContext context, RecognitionSettings settings) {
		RecognitionWrapper wrapper = new RecognitionWrapper(context);
		wrapper.apply(settings);
		return wrapper;
	}

	public void apply(RecognitionSettings settings) {
		context.enable(settings);
	}

	public RecognitionContext getContext() {
		return context;
	}
}
