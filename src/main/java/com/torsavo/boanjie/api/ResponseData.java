package com.torsavo.boanjie.api;

import java.util.HashMap;

/** The data part of a payment gateway answer, by its field names. */
public class ResponseData extends HashMap<String, Object> {
}
