/*
 * Defines shared string constants: two public identifiers and one private character set.
 */
package com.ixvotec.kpicgenerator.utils

private const val ALLOWED_CHARACTERS = "qwertyuiopasdfghjklzxcvbnm"
const val PCN_ID = "b379deed-d5a5-4829-bda4-d89ad05e0f88"
const val SEP_ID = "554952bd-fbe5-4368-8920-48671808f140"
