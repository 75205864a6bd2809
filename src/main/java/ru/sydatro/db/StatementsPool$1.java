package ru.sydatro.db;
