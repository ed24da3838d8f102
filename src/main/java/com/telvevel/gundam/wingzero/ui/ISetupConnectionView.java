package com.telvevel.gundam.wingzero.ui;

import android.content.Context;

/**
 * The Interface ISetupConnectionView.
 *
 * Define SetupConnectionView interface which is using in SetupConnectionPresenter.
 */
public interface ISetupConnectionView {

    /**
     * Gets the context.
     *
     * @return the context
     */
    public Context getContext();
}
