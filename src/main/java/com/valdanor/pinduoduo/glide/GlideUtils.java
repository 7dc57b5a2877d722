/*
 * Fluent wrapper around a Glide request. load creates the request, each option replaces it with
 * the configured request, and into starts the load into the view.
 */
package com.valdanor.pinduoduo.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Image loading over Glide.
 */
public final class GlideUtils {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {

        private final Context context;
        private DrawableRequestBuilder<String> request;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String url) {
            // load must come first, because every other method works on the request it creates.
            // Calling it again starts over and drops earlier options.
            request = Glide.with(context).load(url);
            return this;
        }

        public Builder centerCrop() {
            request = request.centerCrop();
            return this;
        }

        /**
         * A square of that size.
         */
        public Builder override(int size) {
            // Example: override(120) asks Glide for a 120x120 px image.
            request = request.override(size, size);
            return this;
        }

        public Builder dontAnimate() {
            request = request.dontAnimate();
            return this;
        }

        public Builder diskCacheStrategy(DiskCacheStrategy strategy) {
            request = request.diskCacheStrategy(strategy);
            return this;
        }

        /**
         * Ends the chain; the builder still holds the configured request afterwards.
         */
        public void into(ImageView view) {
            request.into(view);
        }
    }
}
