/*
 * Plays a custom sound on the server when a shiny mob spawns, reaching every game class only
 * through reflection. play is the single entry point: it filters the entity by class name, gets
 * its level and skips client-side levels, reads the position, then resolves and caches the sound
 * event and sound source. It first tries an eight-argument playSound on the level and falls back
 * to a three-argument one on the entity. The volatile fields hold the resolved objects and a
 * one-time log flag shared by all calls, and play catches every Throwable so a spawn never fails
 * here.
 */
package com.fenralio.shinymobs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

/**
 * Plays the shiny spawn sound when a rolled shiny mob appears.
 * It only targets actual JujutsuCraft entity classes so armor stands, holograms, NPCs and similar do not fire.
 */
public final class GoatjoShinySpawnSoundOnce {
	/**
	 * resourceLocation splits this at the first colon into namespace "goatjo_shiny_mobs" and path
	 * "shiny_spawn".
	 */
	private static final String SOUND_ID = "goatjo_shiny_mobs:shiny_spawn";
	/**
	 * Set only after a successful lookup, so while it stays null each play call repeats the whole
	 * reflective search.
	 */
	private static volatile Object cachedSoundEvent;
	private static volatile Object cachedSoundSource;
	/**
	 * Limits the resolve log to the first call that gets this far; the check and set are not
	 * atomic, so concurrent first calls may each print it.
	 */
	private static volatile boolean loggedSoundResolve;

	private GoatjoShinySpawnSoundOnce() {
	}

	/**
	 * variant is used only in the log line.
	 */
	public static void play(Object entity, String variant) {
		try {
			if (entity == null || !isRealJujutsuCraftMob(entity))
				return;
			// callNoArg tries these names in order and returns the first that can be invoked.
			Object level = callNoArg(entity, "m_9236_", "level", "getLevel", "getCommandSenderWorld");
			// The level's client-side flag keeps the sound to the server copy of the mob.
			if (level == null || isClientSideLevel(level))
				return;
			// A missing position method yields 0.0 instead of an exception, so one unresolved axis
			// moves the sound to 0 on that axis.
			double x = getDouble(entity, "m_20185_", "getX");
			double y = getDouble(entity, "m_20186_", "getY");
			double z = getDouble(entity, "m_20189_", "getZ");
			System.out.println("[GoatjoShiny] Rolled shiny variant=" + variant + " entity=" + entity.getClass().getName());
			Object sound = getSoundEvent();
			if (!loggedSoundResolve) {
				loggedSoundResolve = true;
				System.out.println("[GoatjoShiny] Sound event resolved=" + (sound != null));
			}
			if (sound == null)
				return;
			Object source = getSoundSource();
			if (source == null) {
				System.out.println("[GoatjoShiny] SoundSource resolved=false");
				return;
			}
			System.out.println("[GoatjoShiny] Playing shiny spawn sound at " + fmt(x) + " " + fmt(y) + " " + fmt(z));
			// If the level has no matching method, or every match throws, the entity's own
			// playSound is tried.
			boolean called = invokeLevelPlaySound(level, x, y, z, sound, source, 1.0F, 1.0F);
			if (!called)
				called = invokeEntityPlaySound(entity, sound, 1.0F, 1.0F);
			if (!called)
				System.out.println("[GoatjoShiny] shiny spawn sound call failed: no compatible playSound method found");
		} catch (Throwable t) {
			System.out.println("[GoatjoShiny] shiny spawn sound failed: " + t.getClass().getSimpleName() + ": " + t.getMessage());
		}
	}

	/**
	 * Example: a class net.mcreator.jujutsucraft.entity.FakeBossEntity passes the prefix, but its
	 * lowercased simple name contains "fake", so it returns false. Matching is by substring, so
	 * any name merely containing these words is excluded.
	 */
	private static boolean isRealJujutsuCraftMob(Object entity) {
		String name = entity.getClass().getName();
		if (!name.startsWith("net.mcreator.jujutsucraft.entity."))
			return false;
		String simple = entity.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT);
		return !(simple.contains("armorstand")
				|| simple.contains("hologram")
				|| simple.contains("citizen")
				|| simple.contains("npc")
				|| simple.contains("display")
				|| simple.contains("fake"));
	}

	private static boolean isClientSideLevel(Object level) {
		// A non-Boolean or failed method result falls through to the public field; if both fail,
		// the level counts as server side.
		Object out = callNoArg(level, "m_5776_", "isClientSide");
		if (out instanceof Boolean)
			return ((Boolean)out).booleanValue();
		Object field = getField(level, "isClientSide", "f_46443_");
		return field instanceof Boolean && ((Boolean)field).booleanValue();
	}

	private static Object getSoundEvent() {
		if (cachedSoundEvent != null)
			return cachedSoundEvent;
		try {
			Object id = resourceLocation(SOUND_ID);
			if (id == null)
				return null;
			Class<?> soundEventClass = Class.forName("net.minecraft.sounds.SoundEvent");
			// Takes the first public static one-argument method whose parameter accepts the id and
			// whose return type is SoundEvent; getMethods has no fixed order, so with several
			// matches the chosen one may vary.
			for (Method method : soundEventClass.getMethods()) {
				if (!Modifier.isStatic(method.getModifiers()))
					continue;
				Class<?>[] p = method.getParameterTypes();
				if (p.length != 1 || !p[0].isInstance(id))
					continue;
				if (!soundEventClass.isAssignableFrom(method.getReturnType()))
					continue;
				Object result = method.invoke(null, id);
				if (result != null) {
					cachedSoundEvent = result;
					return result;
				}
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	private static Object getSoundSource() {
		if (cachedSoundSource != null)
			return cachedSoundSource;
		try {
			Class<?> sourceClass = Class.forName("net.minecraft.sounds.SoundSource");
			// Enum.valueOf throws rather than returning null for an absent constant, so HOSTILE is
			// reached only when MASTER is missing or the class cannot load.
			Object master = Enum.valueOf(sourceClass.asSubclass(Enum.class), "MASTER");
			if (master != null) {
				cachedSoundSource = master;
				return master;
			}
		} catch (Throwable ignored) {
		}
		try {
			Class<?> sourceClass = Class.forName("net.minecraft.sounds.SoundSource");
			Object hostile = Enum.valueOf(sourceClass.asSubclass(Enum.class), "HOSTILE");
			if (hostile != null) {
				cachedSoundSource = hostile;
				return hostile;
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	/**
	 * Tries four ways to build the id, returning the first that succeeds; a string with no colon
	 * gets namespace "minecraft", and null means all four failed.
	 */
	private static Object resourceLocation(String raw) {
		try {
			Class<?> rl = Class.forName("net.minecraft.resources.ResourceLocation");
			int c = raw.indexOf(':');
			String namespace = c >= 0 ? raw.substring(0, c) : "minecraft";
			String path = c >= 0 ? raw.substring(c + 1) : raw;
			try {
				Method direct = rl.getMethod("fromNamespaceAndPath", String.class, String.class);
				if (Modifier.isStatic(direct.getModifiers()))
					return direct.invoke(null, namespace, path);
			} catch (Throwable ignored) {
			}
			try {
				Constructor<?> ctor = rl.getConstructor(String.class, String.class);
				return ctor.newInstance(namespace, path);
			} catch (Throwable ignored) {
			}
			try {
				Method parse = rl.getMethod("parse", String.class);
				if (Modifier.isStatic(parse.getModifiers()))
					return parse.invoke(null, raw);
			} catch (Throwable ignored) {
			}
			try {
				Constructor<?> ctor = rl.getConstructor(String.class);
				return ctor.newInstance(raw);
			} catch (Throwable ignored) {
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	private static boolean invokeLevelPlaySound(Object level, double x, double y, double z, Object sound, Object source, float volume, float pitch) {
		Class<?> soundClass = sound.getClass();
		Class<?> sourceClass = source.getClass();
		// The first parameter is not checked because null is passed for it; a candidate that
		// throws on invoke is skipped for the next.
		for (Method m : level.getClass().getMethods()) {
			String name = m.getName();
			if (!("m_6263_".equals(name) || "playSound".equals(name)))
				continue;
			Class<?>[] p = m.getParameterTypes();
			if (p.length != 8)
				continue;
			// Expected: player, x, y, z, SoundEvent, SoundSource, volume, pitch
			if (!isDouble(p[1]) || !isDouble(p[2]) || !isDouble(p[3]) || !p[4].isAssignableFrom(soundClass) || !p[5].isAssignableFrom(sourceClass) || !isFloat(p[6]) || !isFloat(p[7]))
				continue;
			try {
				// Reflection unboxes the boxed coordinates and floats to match primitive
				// parameters.
				m.invoke(level, new Object[]{null, x, y, z, sound, source, volume, pitch});
				return true;
			} catch (Throwable ignored) {
			}
		}
		return false;
	}

	private static boolean invokeEntityPlaySound(Object entity, Object sound, float volume, float pitch) {
		Class<?> soundClass = sound.getClass();
		for (Method m : entity.getClass().getMethods()) {
			String name = m.getName();
			if (!("m_5496_".equals(name) || "playSound".equals(name)))
				continue;
			Class<?>[] p = m.getParameterTypes();
			if (p.length != 3 || !p[0].isAssignableFrom(soundClass) || !isFloat(p[1]) || !isFloat(p[2]))
				continue;
			try {
				m.invoke(entity, new Object[]{sound, volume, pitch});
				return true;
			} catch (Throwable ignored) {
			}
		}
		return false;
	}

	/**
	 * getMethod sees only public methods, inherited ones included; a method that exists but
	 * returns null is indistinguishable from none found.
	 */
	private static Object callNoArg(Object target, String... names) {
		if (target == null)
			return null;
		for (String name : names) {
			try {
				return target.getClass().getMethod(name).invoke(target);
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	private static Object getField(Object target, String... names) {
		if (target == null)
			return null;
		for (String name : names) {
			try {
				return target.getClass().getField(name).get(target);
			} catch (Throwable ignored) {
			}
		}
		return null;
	}

	private static double getDouble(Object target, String name, String fallback) {
		Object out = callNoArg(target, name, fallback);
		if (out instanceof Number)
			return ((Number)out).doubleValue();
		return 0.0D;
	}

	private static boolean isDouble(Class<?> c) {
		return c == double.class || c == Double.class;
	}

	private static boolean isFloat(Class<?> c) {
		return c == float.class || c == Float.class;
	}

	private static String fmt(double d) {
		// Locale.ROOT keeps a dot as decimal separator whatever the default locale, e.g. 1.5
		// prints as "1.50".
		return String.format(java.util.Locale.ROOT, "%.2f", d);
	}
}
