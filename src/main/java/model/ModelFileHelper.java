/*
 * Holds the ModelOptions given at construction, next to a shared Logger and three directory name
 * constants built from one format string with the features translate, custom and base.
 */
package model;

import common.ModelOptions;

import logging.Logger;

public class ModelFileHelper {
    public static final Logger LOGGER = new Logger("ModelFileHelper", "");
    public static final String TRANSLATE_MODEL_DIR =
            String.format("com.google.mlkit.%s.models", "translate" /* feature*/);
    public static final String CUSTOM_MODEL_DIR =
            String.format("com.google.mlkit.%s.models", "custom" /* feature*/);

    public static final String BASE_MODEL_DIR =
            String.format("com.google.mlkit.%s.models", "base" /* feature*/);

    public final ModelOptions options;

    public ModelFileHelper(ModelOptions options) {
        this.options = options;
    }
}
