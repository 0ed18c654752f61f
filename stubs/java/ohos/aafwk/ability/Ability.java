package ohos.aafwk.ability;

/**
 * Stand-in for the HarmonyOS Ability type that the car platform's client API names: the type only.
 */
public class Ability {
}
