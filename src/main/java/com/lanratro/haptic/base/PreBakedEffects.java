/*
 * Holds a fixed table of eighteen named JSON pattern documents and hands them out by position. Two
 * parallel static arrays, one of names and one of JSON text, are read with the same integer, so
 * getEffectName(i) and getEffectJson(i) read the same slot. Nothing is parsed, built or cached at
 * runtime. Both getters bounds-check the index and return a compile-time constant string, or null
 * when the index is outside 0 to 17. No field is ever written after class initialisation, so the
 * getters can be called from any thread in any order.
 */
package com.lanratro.haptic.base;

/**
 * Static-only holder: it declares no instance fields, so every use goes through the two static
 * getters at the end of the class.
 */
public class PreBakedEffects {
    private final static String EFFECT_TAG = "PreBakedEffect";
    /**
     * Eighteen upper-case names in alphabetical order. The name at position i is returned for the
     * same index as the JSON document at position i of EFFECT_JSONS, so index 2 gives CLICK and
     * the third document, which has a single transient event. Only their order and equal length
     * tie the two arrays together. Adding, removing or reordering a name without the same change
     * in EFFECT_JSONS shifts every later name onto a different document, and nothing reports it.
     */
    private final static String[] EFFECT_NAMES = {"BOMB", "CAMERA_SHUTTER", "CLICK", "CYMBAL",
            "DOUBLE_CLICK", "DRUM", "FAILURE", "FIREWORKS", "GUNSHOT", "PLUCKING", "RAMP_UP",
            "SOFT_CLICK", "SUCCESS" , "SWORD", "TAMBOURINE", "THUD", "TICK", "TOGGLE_SWITCH"};

    /**
     * Eighteen JSON documents, each with a Metadata object and a Pattern array of Event objects. A
     * transient event has Parameters with Frequency and Intensity, plus a RelativeTime. A
     * continuous event also has a Duration and a Parameters.Curve of points, each with Time,
     * Frequency and Intensity. In every Pattern the RelativeTime values rise from one event to the
     * next. Every Curve has four points whose Time runs from 0 up to exactly the event's Duration:
     * the first document's curve ends at Time 97 and its Duration is 97.
     */
    private final static String[] EFFECT_JSONS = {
    "{\n" +
            "  \"Metadata\": {\n" +
            "    \"Created\": \"2021-05-26\",\n" +
            "    \"Description\": \"Haptic editor design\",\n" +
            "    \"Version\": 1\n" +
            "  },\n" +
            "  \"Pattern\": [\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Duration\": 97,\n" +
            "        \"Parameters\": {\n" +
            "          \"Curve\": [\n" +
            "            {\n" +
            "              \"Frequency\": 82,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 0\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": 25,\n" +
            "              \"Intensity\": 1.0,\n" +
            "              \"Time\": 3\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": -100,\n" +
            "              \"Intensity\": 0.55,\n" +
            "              \"Time\": 74\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": -100,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 97\n" +
            "            }\n" +
            "          ],\n" +
            "          \"Frequency\": 54,\n" +
            "          \"Intensity\": 100\n" +
            "        },\n" +
            "        \"Type\": \"continuous\",\n" +
            "        \"RelativeTime\": 0\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 63,\n" +
            "          \"Intensity\": 79\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 105\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 62,\n" +
            "          \"Intensity\": 45\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 131\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 27,\n" +
            "          \"Intensity\": 18\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 176\n" +
            "      }\n" +
            "    }\n" +
            "  ]\n" +
            "}",
            "{\n" +
            "  \"Metadata\": {\n" +
            "    \"Created\": \"2021-04-05\",\n" +
            "    \"Description\": \"Haptic editor design\",\n" +
            "    \"Version\": 1\n" +
            "  },\n" +
            "  \"Pattern\": [\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 92,\n" +
            "          \"Intensity\": 71\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 0\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 92,\n" +
            "          \"Intensity\": 60\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 45\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Duration\": 117,\n" +
            "        \"Parameters\": {\n" +
            "          \"Curve\": [\n" +
            "            {\n" +
            "              \"Frequency\": 0,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 0\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": 0,\n" +
            "              \"Intensity\": 0.45,\n" +
            "              \"Time\": 29\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": 0,\n" +
            "              \"Intensity\": 1.0,\n" +
            "              \"Time\": 115\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": 0,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 117\n" +
            "            }\n" +
            "          ],\n" +
            "          \"Frequency\": 25,\n" +
            "          \"Intensity\": 21\n" +
            "        },\n" +
            "        \"Type\": \"continuous\",\n" +
            "        \"RelativeTime\": 80\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 70,\n" +
            "          \"Intensity\": 100\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 212\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 58,\n" +
            "          \"Intensity\": 31\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 257\n" +
            "      }\n" +
            "    }\n" +
            "  ]\n" +
            "}",
            "{\n" +
            "    \"Metadata\":{\n" +
            "        \"Created\":\"2021-02-22\",\n" +
            "        \"Description\":\"Haptic editor design\",\n" +
            "        \"Version\":1\n" +
            "    },\n" +
            "    \"Pattern\":[\n" +
            "        {\n" +
            "            \"Event\":{\n" +
            "                \"Parameters\":{\n" +
            "                    \"Frequency\":85,\n" +
            "                    \"Intensity\":100\n" +
            "                },\n" +
            "                \"Type\":\"transient\",\n" +
            "                \"RelativeTime\":0\n" +
            "            }\n" +
            "        }\n" +
            "    ]\n" +
            "}",
            "{\n" +
            "\t\"Metadata\": {\n" +
            "\t\t\"Created\": \"2021-02-23\",\n" +
            "\t\t\"Description\": \"Copy from my project_6\",\n" +
            "\t\t\"Version\": 1\n" +
            "\t},\n" +
            "\t\"Pattern\": [{\n" +
            "\t\t\"Event\": {\n" +
            "\t\t\t\"Duration\": 158,\n" +
            "\t\t\t\"Parameters\": {\n" +
            "\t\t\t\t\"Curve\": [{\n" +
            "\t\t\t\t\t\"Frequency\": 0,\n" +
            "\t\t\t\t\t\"Intensity\": 0.0,\n" +
            "\t\t\t\t\t\"Time\": 0\n" +
            "\t\t\t\t}, {\n" +
            "\t\t\t\t\t\"Frequency\": 40,\n" +
            "\t\t\t\t\t\"Intensity\": 1.0,\n" +
            "\t\t\t\t\t\"Time\": 5\n" +
            "\t\t\t\t}, {\n" +
            "\t\t\t\t\t\"Frequency\": -19,\n" +
            "\t\t\t\t\t\"Intensity\": 0.51,\n" +
            "\t\t\t\t\t\"Time\": 36\n" +
            "\t\t\t\t}, {\n" +
            "\t\t\t\t\t\"Frequency\": 100,\n" +
            "\t\t\t\t\t\"Intensity\": 0.0,\n" +
            "\t\t\t\t\t\"Time\": 158\n" +
            "\t\t\t\t}],\n" +
            "\t\t\t\t\"Frequency\": 50,\n" +
            "\t\t\t\t\"Intensity\": 100\n" +
            "\t\t\t},\n" +
            "\t\t\t\"Type\": \"continuous\",\n" +
            "\t\t\t\"RelativeTime\": 0\n" +
            "\t\t}\n" +
            "\t}]\n" +
            "}",
            "{\n" +
            "  \"Metadata\": {\n" +
            "    \"Created\": \"2021-02-22\",\n" +
            "    \"Description\": \"Haptic editor design\",\n" +
            "    \"Version\": 1\n" +
            "  },\n" +
            "  \"Pattern\": [\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 70,\n" +
            "          \"Intensity\": 94\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 0\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 70,\n" +
            "          \"Intensity\": 74\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 101\n" +
            "      }\n" +
            "    }\n" +
            "  ]\n" +
            "}",
            "{\n" +
            "  \"Metadata\": {\n" +
            "    \"Created\": \"2021-02-23\",\n" +
            "    \"Description\": \"Haptic editor design\",\n" +
            "    \"Version\": 1\n" +
            "  },\n" +
            "  \"Pattern\": [\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Duration\": 188,\n" +
            "        \"Parameters\": {\n" +
            "          \"Curve\": [\n" +
            "            {\n" +
            "              \"Frequency\": -100,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 0\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": -35,\n" +
            "              \"Intensity\": 1.0,\n" +
            "              \"Time\": 1\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": -100,\n" +
            "              \"Intensity\": 1.0,\n" +
            "              \"Time\": 88\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": -100,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 188\n" +
            "            }\n" +
            "          ],\n" +
            "          \"Frequency\": 31,\n" +
            "          \"Intensity\": 100\n" +
            "        },\n" +
            "        \"Type\": \"continuous\",\n" +
            "        \"RelativeTime\": 0\n" +
            "      }\n" +
            "    }\n" +
            "  ]\n" +
            "}",
            "{\n" +
            "  \"Metadata\": {\n" +
            "    \"Created\": \"2021-05-25\",\n" +
            "    \"Description\": \"Haptic editor design\",\n" +
            "    \"Version\": 1\n" +
            "  },\n" +
            "  \"Pattern\": [\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 41,\n" +
            "          \"Intensity\": 73\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 0\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 70,\n" +
            "          \"Intensity\": 83\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 57\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 53,\n" +
            "          \"Intensity\": 57\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 115\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 68,\n" +
            "          \"Intensity\": 44\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 182\n" +
            "      }\n" +
            "    }\n" +
            "  ]\n" +
            "}",
            "{\n" +
            "  \"Metadata\": {\n" +
            "    \"Created\": \"2021-05-26\",\n" +
            "    \"Description\": \"Haptic editor design\",\n" +
            "    \"Version\": 1\n" +
            "  },\n" +
            "  \"Pattern\": [\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 62,\n" +
            "          \"Intensity\": 100\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 0\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 78,\n" +
            "          \"Intensity\": 97\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 169\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 78,\n" +
            "          \"Intensity\": 88\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 206\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 95,\n" +
            "          \"Intensity\": 62\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 231\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 95,\n" +
            "          \"Intensity\": 81\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 267\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 95,\n" +
            "          \"Intensity\": 55\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 302\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 95,\n" +
            "          \"Intensity\": 82\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 371\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 95,\n" +
            "          \"Intensity\": 66\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 411\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 95,\n" +
            "          \"Intensity\": 47\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 500\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 95,\n" +
            "          \"Intensity\": 46\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 585\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 95,\n" +
            "          \"Intensity\": 34\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 649\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 95,\n" +
            "          \"Intensity\": 8\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 787\n" +
            "      }\n" +
            "    }\n" +
            "  ]\n" +
            "}",
            "{\n" +
            "  \"Metadata\": {\n" +
            "    \"Created\": \"2021-05-26\",\n" +
            "    \"Description\": \"Haptic editor design\",\n" +
            "    \"Version\": 1\n" +
            "  },\n" +
            "  \"Pattern\": [\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Duration\": 27,\n" +
            "        \"Parameters\": {\n" +
            "          \"Curve\": [\n" +
            "            {\n" +
            "              \"Frequency\": 0,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 0\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": 0,\n" +
            "              \"Intensity\": 1.0,\n" +
            "              \"Time\": 1\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": 0,\n" +
            "              \"Intensity\": 1.0,\n" +
            "              \"Time\": 26\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": 0,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 27\n" +
            "            }\n" +
            "          ],\n" +
            "          \"Frequency\": 56,\n" +
            "          \"Intensity\": 100\n" +
            "        },\n" +
            "        \"Type\": \"continuous\",\n" +
            "        \"RelativeTime\": 0\n" +
            "      }\n" +
            "    }\n" +
            "  ]\n" +
            "}",
            "{\n" +
            "    \"Metadata\": {\n" +
            "        \"Created\": \"2020-08-10\",\n" +
            "        \"Description\": \"Haptic editor design\",\n" +
            "        \"Version\": 1\n" +
            "    },\n" +
            "    \"Pattern\": [\n" +
            "\t\t{\n" +
            "            \"Event\": {\n" +
            "                \"Parameters\": {\n" +
            "                    \"Frequency\": 35,\n" +
            "                    \"Intensity\": 100\n" +
            "                },\n" +
            "                \"Type\": \"transient\",\n" +
            "                \"RelativeTime\": 0\n" +
            "            }\n" +
            "        },\n" +
            "\t   {\n" +
            "            \"Event\": {\n" +
            "                \"Duration\":285,\n" +
            "                \"Parameters\": {\n" +
            "                    \"Curve\": [\n" +
            "                        {\n" +
            "                            \"Frequency\": 0,\n" +
            "                            \"Intensity\": 0,\n" +
            "                            \"Time\": 0\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"Frequency\": 0,\n" +
            "                            \"Intensity\": 0.6,\n" +
            "                            \"Time\": 12\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"Frequency\": 0,\n" +
            "                            \"Intensity\": 0.1,\n" +
            "                            \"Time\": 267\n" +
            "                        },\n" +
            "                        {\n" +
            "                            \"Frequency\": 0,\n" +
            "                            \"Intensity\": 0,\n" +
            "                            \"Time\": 285\n" +
            "                        }\n" +
            "                    ],\n" +
            "                    \"Frequency\": 38,\n" +
            "                    \"Intensity\": 66\n" +
            "                },\n" +
            "                \"Type\": \"continuous\",\n" +
            "                \"RelativeTime\": 25\n" +
            "            }\n" +
            "        }\n" +
            "    ]\n" +
            "}",
            "{\n" +
            "  \"Metadata\": {\n" +
            "    \"Created\": \"2021-05-26\",\n" +
            "    \"Description\": \"Haptic editor design\",\n" +
            "    \"Version\": 1\n" +
            "  },\n" +
            "  \"Pattern\": [\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Duration\": 233,\n" +
            "        \"Parameters\": {\n" +
            "          \"Curve\": [\n" +
            "            {\n" +
            "              \"Frequency\": -72,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 0\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": -28,\n" +
            "              \"Intensity\": 0.26,\n" +
            "              \"Time\": 101\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": 0,\n" +
            "              \"Intensity\": 1.0,\n" +
            "              \"Time\": 232\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": 48,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 233\n" +
            "            }\n" +
            "          ],\n" +
            "          \"Frequency\": 68,\n" +
            "          \"Intensity\": 38\n" +
            "        },\n" +
            "        \"Type\": \"continuous\",\n" +
            "        \"RelativeTime\": 0\n" +
            "      }\n" +
            "    }\n" +
            "  ]\n" +
            "}",
            "{\n" +
            "    \"Metadata\":{\n" +
            "        \"Created\":\"2021-02-22\",\n" +
            "        \"Description\":\"Haptic editor design\",\n" +
            "        \"Version\":1\n" +
            "    },\n" +
            "    \"Pattern\":[\n" +
            "        {\n" +
            "            \"Event\":{\n" +
            "                \"Parameters\":{\n" +
            "                    \"Frequency\":10,\n" +
            "                    \"Intensity\":100\n" +
            "                },\n" +
            "                \"Type\":\"transient\",\n" +
            "                \"RelativeTime\":0\n" +
            "            }\n" +
            "        }\n" +
            "    ]\n" +
            "}",
            "{\n" +
            "  \"Metadata\": {\n" +
            "    \"Created\": \"2021-02-22\",\n" +
            "    \"Description\": \"Haptic editor design\",\n" +
            "    \"Version\": 1\n" +
            "  },\n" +
            "  \"Pattern\": [\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 81,\n" +
            "          \"Intensity\": 58\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 0\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 81,\n" +
            "          \"Intensity\": 100\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 106\n" +
            "      }\n" +
            "    }\n" +
            "  ]\n" +
            "}",
            "{\n" +
            "    \"Metadata\":{\n" +
            "        \"Created\":\"2021-02-22\",\n" +
            "        \"Description\":\"Haptic editor design\",\n" +
            "        \"Version\":1\n" +
            "    },\n" +
            "    \"Pattern\":[\n" +
            "       {\n" +
            "      \"Event\" : {\n" +
            "        \"Duration\" : 532,\n" +
            "        \"Parameters\" : {\n" +
            "          \"Curve\" : [\n" +
            "            {\n" +
            "              \"Time\" : 0,\n" +
            "              \"Frequency\" : -100,\n" +
            "              \"Intensity\" : 0\n" +
            "            },\n" +
            "            {\n" +
            "              \"Time\" : 52,\n" +
            "              \"Frequency\" : 18,\n" +
            "              \"Intensity\" : 1\n" +
            "            },\n" +
            "            {\n" +
            "              \"Time\" : 104,\n" +
            "              \"Frequency\" : 21,\n" +
            "              \"Intensity\" : 0.27\n" +
            "            },\n" +
            "            {\n" +
            "              \"Time\" : 532,\n" +
            "              \"Frequency\" : 72,\n" +
            "              \"Intensity\" : 0\n" +
            "            }\n" +
            "          ],\n" +
            "          \"Frequency\" : 56,\n" +
            "          \"Intensity\" : 100\n" +
            "        },\n" +
            "        \"RelativeTime\" : 6,\n" +
            "        \"Type\" : \"continuous\"\n" +
            "      }\n" +
            "     }\n" +
            "    ]\n" +
            "}",
            "{\n" +
            "\t\"Metadata\": {\n" +
            "\t\t\"Created\": \"2021-02-23\",\n" +
            "\t\t\"Description\": \"Haptic editor design\",\n" +
            "\t\t\"Version\": 1\n" +
            "\t},\n" +
            "\t\"Pattern\": [\n" +
            "\t{\n" +
            "\t\t\t\"Event\": {\n" +
            "\t\t\t\t\"Duration\": 37,\n" +
            "\t\t\t\t\"Parameters\": {\n" +
            "\t\t\t\t\t\"Curve\": [\n" +
            "\t\t\t\t\t{\n" +
            "\t\t\t\t\t\t\t\"Frequency\": 0,\n" +
            "\t\t\t\t\t\t\t\"Intensity\": 0.0,\n" +
            "\t\t\t\t\t\t\t\"Time\": 0\n" +
            "\t\t\t\t\t\t}, {\n" +
            "\t\t\t\t\t\t\t\"Frequency\": -63,\n" +
            "\t\t\t\t\t\t\t\"Intensity\": 1.0,\n" +
            "\t\t\t\t\t\t\t\"Time\": 5\n" +
            "\t\t\t\t\t\t},\n" +
            "\t\t\t\t\t\t{\n" +
            "\t\t\t\t\t\t\t\"Frequency\": 53,\n" +
            "\t\t\t\t\t\t\t\"Intensity\": 1.0,\n" +
            "\t\t\t\t\t\t\t\"Time\": 32\n" +
            "\t\t\t\t\t\t}, {\n" +
            "\t\t\t\t\t\t\t\"Frequency\": -77,\n" +
            "\t\t\t\t\t\t\t\"Intensity\": 0.0,\n" +
            "\t\t\t\t\t\t\t\"Time\": 37\n" +
            "\t\t\t\t\t\t}\n" +
            "\t\t\t\t\t],\n" +
            "\t\t\t\t\t\"Frequency\": 59,\n" +
            "\t\t\t\t\t\"Intensity\": 100\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t\"Type\": \"continuous\",\n" +
            "\t\t\t\t\"RelativeTime\": 0\n" +
            "\t\t\t}\n" +
            "\t\t}, {\n" +
            "\t\t\t\"Event\": {\n" +
            "\t\t\t\t\"Parameters\": {\n" +
            "\t\t\t\t\t\"Frequency\": 88,\n" +
            "\t\t\t\t\t\"Intensity\": 100\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t\"Type\": \"transient\",\n" +
            "\t\t\t\t\"RelativeTime\": 52\n" +
            "\t\t\t}\n" +
            "\t\t},\n" +
            "\t\t{\n" +
            "\t\t\t\"Event\": {\n" +
            "\t\t\t\t\"Parameters\": {\n" +
            "\t\t\t\t\t\"Frequency\": 95,\n" +
            "\t\t\t\t\t\"Intensity\": 40\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t\"Type\": \"transient\",\n" +
            "\t\t\t\t\"RelativeTime\": 119\n" +
            "\t\t\t}\n" +
            "\t\t},\n" +
            "\t\t{\n" +
            "\t\t\t\"Event\": {\n" +
            "\t\t\t\t\"Parameters\": {\n" +
            "\t\t\t\t\t\"Frequency\": 95,\n" +
            "\t\t\t\t\t\"Intensity\": 30\n" +
            "\t\t\t\t},\n" +
            "\t\t\t\t\"Type\": \"transient\",\n" +
            "\t\t\t\t\"RelativeTime\": 176\n" +
            "\t\t\t}\n" +
            "\t\t}\n" +
            "\t]\n" +
            "}",
            "{\n" +
            "    \"Metadata\":{\n" +
            "        \"Created\":\"2021-02-22\",\n" +
            "        \"Description\":\"Haptic editor design\",\n" +
            "        \"Version\":1\n" +
            "    },\n" +
            "    \"Pattern\":[\n" +
            "        {\n" +
            "            \"Event\":{\n" +
            "                \"Parameters\":{\n" +
            "                    \"Frequency\":55,\n" +
            "                    \"Intensity\":100\n" +
            "                },\n" +
            "                \"Type\":\"transient\",\n" +
            "                \"RelativeTime\":0\n" +
            "            }\n" +
            "        }\n" +
            "    ]\n" +
            "}",
            "{\n" +
            "    \"Metadata\":{\n" +
            "        \"Created\":\"2021-02-22\",\n" +
            "        \"Description\":\"Haptic editor design\",\n" +
            "        \"Version\":1\n" +
            "    },\n" +
            "    \"Pattern\":[\n" +
            "        {\n" +
            "            \"Event\":{\n" +
            "                \"Parameters\":{\n" +
            "                    \"Frequency\":100,\n" +
            "                    \"Intensity\":100\n" +
            "                },\n" +
            "                \"Type\":\"transient\",\n" +
            "                \"RelativeTime\":0\n" +
            "            }\n" +
            "        }\n" +
            "    ]\n" +
            "}",
            "{\n" +
            "  \"Metadata\": {\n" +
            "    \"Created\": \"2020-08-10\",\n" +
            "    \"Description\": \"Haptic editor design\",\n" +
            "    \"Version\": 1\n" +
            "  },\n" +
            "  \"Pattern\": [\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Duration\": 45,\n" +
            "        \"Parameters\": {\n" +
            "          \"Curve\": [\n" +
            "            {\n" +
            "              \"Frequency\": -20,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 0\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": -20,\n" +
            "              \"Intensity\": 0.2,\n" +
            "              \"Time\": 10\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": -20,\n" +
            "              \"Intensity\": 0.4,\n" +
            "              \"Time\": 35\n" +
            "            },\n" +
            "            {\n" +
            "              \"Frequency\": -20,\n" +
            "              \"Intensity\": 0.0,\n" +
            "              \"Time\": 45\n" +
            "            }\n" +
            "          ],\n" +
            "          \"Frequency\": 50,\n" +
            "          \"Intensity\": 100\n" +
            "        },\n" +
            "        \"Type\": \"continuous\",\n" +
            "        \"RelativeTime\": 0\n" +
            "      }\n" +
            "    },\n" +
            "    {\n" +
            "      \"Event\": {\n" +
            "        \"Parameters\": {\n" +
            "          \"Frequency\": 90,\n" +
            "          \"Intensity\": 100\n" +
            "        },\n" +
            "        \"Type\": \"transient\",\n" +
            "        \"RelativeTime\": 56\n" +
            "      }\n" +
            "    }\n" +
            "  ]\n" +
            "}"};


    /**
     * Maps a slot number to its name, or returns null when there is no such slot. It does not
     * search by name. To find the document for a given name, scan indices 0 to 17 until this
     * returns that name, then pass the same index to getEffectJson.
     */
    public static String getEffectName(int index) {
        // The test index > length - 1 is the same as index >= length. With 18 names the accepted
        // range is 0 through 17, so both getEffectName(18) and getEffectName(-1) take this branch
        // instead of letting the array access throw ArrayIndexOutOfBoundsException.
        if (index < 0 || index > EFFECT_NAMES.length - 1) {
            // There is no exception and no logging on a bad index; null is the only signal, so
            // callers must check for it before using the result.
            return null;
        }

        // For example, index 0 passes the check and returns BOMB, and index 17, the last valid
        // slot, returns TOGGLE_SWITCH.
        return EFFECT_NAMES[index];
    }

    /**
     * Returns the raw JSON text for a slot without parsing it, so reading the format is left to
     * the caller. The stored documents differ in layout: some are indented with tabs and others
     * with spaces. The fourteenth lists Time before Frequency in its curve points and RelativeTime
     * before Type, so a reader must look values up by key, not by position or by matching text.
     * Curve intensities appear both as whole numbers (0, 1) and as decimals (0.0, 1.0), so numeric
     * fields must accept both forms.
     */
    public static String getEffectJson(int index) {
        // The bound comes from EFFECT_JSONS itself rather than from EFFECT_NAMES. Both arrays hold
        // 18 entries, so the two getters accept exactly the same indices, and any index that
        // yields a name also yields a document while the lengths stay equal.
        if (index < 0 || index > EFFECT_JSONS.length - 1) {
            // Null marks an index outside 0 to 17, for example getEffectJson(18) or
            // getEffectJson(-1). Callers that go on to parse the result must test for null first.
            return null;
        }

        // Returns the shared constant itself. String is immutable, so no caller can change what
        // later callers receive. Across the table, event-level Frequency and Intensity lie between
        // 0 and 100, curve Frequency between -100 and 100, and curve Intensity between 0 and 1.
        // For example, index 2 gives one transient event at RelativeTime 0 with Frequency 85 and
        // Intensity 100. Index 7 has the longest Pattern: twelve transient events, the last at
        // RelativeTime 787.
        return EFFECT_JSONS[index];
    }
}
