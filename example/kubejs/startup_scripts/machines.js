// Two machine cores: a press that runs the example:pressing recipes, and a kiln with its own type.
StartupEvents.registry('block', event => {
    event.create('example:press', 'alchyx:machine_core').pattern('example:press').recipeType('example:pressing')
        .itemInputs(1).itemOutputs(2).fluidInputs(1).tankCapacity(4000).energy(1000)
    event.create('example:kiln', 'alchyx:machine_core').pattern('example:kiln').recipeType('example:firing')
})
