package com.lenovo.device.orca.sdk;

import android.graphics.Bitmap;

import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.EnhanceType;

import java.io.File;

/**
 * Attention:
 * 1.Check "Can-Called Stage" for all APIs while developing!!
 * 2.Check "Thread" if notice.
 */
public interface ExerciseBookEngine {

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init() + initialization.",
     *
     * @param bitmap bitmap which needs to be handwritten erasing.
     * @param type   handwritten eraser type.
     * @return erased bitmap.
     * @throws OrcaException when erasing fails.
     */
    Bitmap handwritingErasing(Bitmap bitmap, EnhanceType type) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init() + initialization.",
     *
     * @param bitmap bitmap which needs to be border detected.
     * @return border result.
     */
    BorderResult detectQuestionBorder(Bitmap bitmap) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init() + initialization.",
     *
     * @param files image file which needs to be handwritten erasing.
     * @param type  handwritten eraser type.
     * @return OrcaTask.
     */
    OrcaTask<Bitmap> createHandwritingErasingTask(File files, EnhanceType type) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init() + initialization.",
     *
     * @param files image file which needs to be border detected.
     * @return OrcaTask.
     */
    OrcaTask<BorderResult> createQuestionBorderDetectTask(final File files) throws OrcaException;


}
