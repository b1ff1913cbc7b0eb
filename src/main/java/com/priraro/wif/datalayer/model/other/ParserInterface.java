/*
 * Shared contract that lets every parser be called the same way: read a JSON response and write
 * through the helper.
 */
package com.priraro.wif.datalayer.model.other;

import com.priraro.wif.datalayer.model.ModelHelper;

import org.json.JSONObject;

public interface ParserInterface {
    void parse(JSONObject json, ModelHelper helper);
}
