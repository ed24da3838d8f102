package com.telvevel.gundam.wingzero.data;

/**
 * Describe Job information in detail.
 */
public class JobDetailModel {
}
