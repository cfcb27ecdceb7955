/*
 * Unwraps a LevelEntityGetter by reflection, following fields of LevelEntityGetter type through
 * wrapper objects until it reaches the IELevelEntityGetterAdapter.
 */
package velretix.imm_ptl.core;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.level.entity.LevelEntityGetter;

import velretix.imm_ptl.core.mixin.common.mc_util.IELevelEntityGetterAdapter;

public final class McHelperPatchHelper {
	
	private McHelperPatchHelper() {
	}
	
	public static LevelEntityGetter unwrapGetter(LevelEntityGetter getter) {
		// Follows wrapping getters through any LevelEntityGetter-typed field until one is the
		// IELevelEntityGetterAdapter; falls back to the given getter if none is found.
		Set<Object> seen = new HashSet<>();
		Object current = getter;
		// The seen set ends the loop on a cycle, and the original getter is then returned.
		while (current != null && seen.add(current)) {
			if (current instanceof IELevelEntityGetterAdapter) {
				return (LevelEntityGetter) current;
			}
			Object next = null;
			// The walk checks the object's class and then its superclasses. The first non-null
			// field that does not point back to the object becomes the next link, and unreadable
			// fields are skipped.
			for (Class<?> c = current.getClass(); c != null && next == null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (!LevelEntityGetter.class.isAssignableFrom(field.getType())) continue;
					try {
						field.setAccessible(true);
						Object value = field.get(current);
						if (value != null && value != current) {
							next = value;
							break;
						}
					} catch (Throwable ignored) {
					}
				}
			}
			// When no such field exists, next stays null and the loop ends.
			current = next;
		}
		return getter;
	}
}
