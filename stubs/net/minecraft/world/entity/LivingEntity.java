// Stand-in for Minecraft's LivingEntity: health within MAX_HEALTH, mob effects that run down, equipment slots.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    protected Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private final Map<String, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = 20.0F;

    public LivingEntity(Level level) {
        super(level);
    }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(effect -> !effect.tick());
    }

    /**
     * Only max health is kept here and any other attribute gives null, while Minecraft's living
     * entities carry many attributes, such as movement speed and armor.
     */
    public AttributeInstance getAttribute(String attribute) {
        return Attributes.MAX_HEALTH.equals(attribute) ? maxHealth : null;
    }

    public float getMaxHealth() {
        return (float) maxHealth.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    public void heal(float amount) {
        setHealth(health + amount);
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any effect of the same kind, unlike Minecraft, which merges the two, keeping a
        // stronger or longer effect.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(String effect) {
        return effects.remove(effect) != null;
    }

    public MobEffectInstance getEffect(String effect) {
        return effects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }
}
